/*
 * Shared static helpers for the Robolectric tests. They reach the app's "Chinchon" preferences,
 * step the main looper, start games and online sessions through the real menu so that the intents
 * match, and reach into Activity1's state. Games advance by running the looper in fixed steps
 * rather than by waiting on threads, so helpers that start activities call idle before reading any
 * result.
 */
package com.game.chinchon;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.TextView;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Method;
import java.time.Duration;

/** Test helpers: preferences, the main looper, and games started the way the menu starts them. */
final class Juego {
    private Juego() {
    }

    static SharedPreferences prefs() {
        // Mode 0 is MODE_PRIVATE; this is the same preferences file the screens read and write.
        return RuntimeEnvironment.getApplication().getSharedPreferences("Chinchon", 0);
    }

    static void idle(long ms) {
        // Moves the main looper's clock ahead by ms and runs every task that falls due; idle(0)
        // runs only the tasks already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static String texto(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The intent the menu builds for a new game of njugs players, with the menu then paused. */
    static Intent nuevaPartida(int njugs) {
        ActivityController<MainActivity> menu = Robolectric.buildActivity(MainActivity.class).setup();
        idle(0);
        // RelativeLayout3 opens the player count, and the button then clicked makes the menu fill
        // its intent field.
        menu.get().findViewById(R.id.RelativeLayout3).performClick();
        int boton = njugs == 2 ? R.id.jugadores2 : njugs == 3 ? R.id.jugadores3 : R.id.jugadores4;
        menu.get().findViewById(boton).performClick();
        Intent intent = menu.get().intent;
        menu.pause();
        return intent;
    }

    /**
     * A new game against the computer, run until the player's first turn. A computer that closes
     * on its first turn (a rare deal) leaves no such turn, so that game is dealt again.
     */
    static Activity1 partida(int njugs) {
        Activity1 a;
        // The deal is repeated as long as cerrado is set once the wait ends.
        do {
            a = Robolectric.buildActivity(Activity1.class, nuevaPartida(njugs)).setup().get();
            turnoJugador(a);
        } while (a.cerrado);
        return a;
    }

    static void turnoJugador(Activity1 a) {
        // At most 400 steps of 250 ms, which is 100 s of looper time, until the game is not
        // paused, not throwing, playing and not waiting for a new hand; after that it returns
        // without failing.
        for (int i = 0; i < 400 && (a.pausado || a.echar || !a.jugando || a.pnuevamano); i++) idle(250);
    }

    /** A Play Games client signed in as playerId (the machine's local player is left as playerId). */
    static GoogleApiClient conecta(String playerId) {
        // The local player is set before the client connects, so the connection signs in as
        // playerId, with the same id as display name.
        Games.setLocalPlayer(playerId, playerId);
        GoogleApiClient client = new GoogleApiClient.Builder(RuntimeEnvironment.getApplication()).build();
        client.connect();
        idle(0);
        return client;
    }

    /** Forgets the activities started so far, so that the next one looked at is a new one. */
    static void olvidaIniciadas(android.app.Activity a) {
        while (shadowOf(a).getNextStartedActivity() != null) ;
        while (shadowOf(a).getNextStartedActivityForResult() != null) ;
    }

    /** Calls a method of the program by name, private ones included. */
    static Object llamar(Object o, String nombre, Object... args) {
        // Walks up the superclasses so that inherited private methods are found; the first method
        // with a matching name and parameter count wins, and parameter types are not compared.
        for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                if (m.getName().equals(nombre) && m.getParameterCount() == args.length) {
                    try {
                        m.setAccessible(true);
                        return m.invoke(o, args);
                    } catch (ReflectiveOperationException e) {
                        // Reflection failures, including an exception thrown by the called method,
                        // end the test as an assertion error.
                        throw new AssertionError(e);
                    }
                }
            }
        }
        throw new AssertionError("no method " + nombre);
    }

    /** Gives player jug the cards (valor, palo) pairs in slots 0.. and redraws the hands. */
    static void mano(Activity1 a, int jug, int... vp) {
        // vp is read in pairs, so an odd last number is ignored and the slots past vp.length / 2
        // keep their cards; for example, mano(a, 0, 1, 2, 12, 3) puts valor 1 palo 2 in slot 0 and
        // valor 12 palo 3 in slot 1.
        for (int i = 0; i < vp.length / 2; i++) a.cartasjug[jug][i] = a.new tcarta(vp[2 * i], vp[2 * i + 1]);
        a.redcarjug(jug, jug != a.hjug, true);
    }
}
