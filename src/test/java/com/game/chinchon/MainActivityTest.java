/*
 * Drives the main menu through three paths. The first is its start-up state, built from the stored
 * preferences and from pending Play Games matches. The second is the new-game flow through the
 * wait screen, and the third is the store links. Matches are prepared before the menu is built,
 * since the menu reads them while it starts.
 */
package com.game.chinchon;

import static com.game.chinchon.Juego.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.RadioGroup;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.multiplayer.turnbased.TurnBasedMatchConfig;
import com.google.android.gms.games.multiplayer.turnbased.TurnBasedMultiplayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Creates a match from rival that invites invitado and returns its id, which the callback
     * writes into a one-slot array; idle(0) lets the callback run, and id[0] stays null if no
     * result arrives.
     */
    private static String crearPartida(GoogleApiClient rival, String invitado) {
        final String[] id = new String[1];
        TurnBasedMatchConfig config = TurnBasedMatchConfig.builder()
                .addInvitedPlayers(new ArrayList<>(Arrays.asList(invitado))).build();
        Games.TurnBasedMultiplayer.createMatch(rival, config).setResultCallback(
                new ResultCallback<TurnBasedMultiplayer.InitiateMatchResult>() {
                    public void onResult(TurnBasedMultiplayer.InitiateMatchResult r) {
                        id[0] = r.getMatch().getMatchId();
                    }
                });
        idle(0);
        return id[0];
    }

    @Test
    public void menuPrincipal() {
        // Nivel 2 should check nradio2, and ncartas 30 marks a saved game, which shows TVGrab;
        // Count 10 is turned into -1 by the latest dialog's positive button.
        prefs().edit().putInt("Nivel", 2).putInt("vel", 1000).putInt("Count", 10).putInt("ncartas", 30).commit();
        // Another player invites this one to two matches; in the second, accepted, it is our turn.
        GoogleApiClient rival = conecta("rival-menu");
        crearPartida(rival, "yo-menu");
        String segunda = crearPartida(rival, "yo-menu");
        GoogleApiClient yo = conecta("yo-menu");
        // Only the second match is opened by the invited player, and the rival then takes a turn
        // in it, so one turn and one invitation are pending.
        Games.TurnBasedMultiplayer.loadMatch(yo, segunda);
        yo.disconnect();
        Games.TurnBasedMultiplayer.takeTurn(rival, segunda, new byte[] {1}, "p_yo-menu");
        conecta("yo-menu").disconnect();

        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        idle(0);
        MainActivity m = c.get();
        assertEquals(R.id.nradio2, ((RadioGroup) m.findViewById(R.id.nradioGroup)).getCheckedRadioButtonId());
        assertEquals(View.VISIBLE, m.findViewById(R.id.TVGrab).getVisibility());
        // One match on our turn and one invitation give the singular texts turno1partida and
        // turno1invitacion.
        assertEquals(m.getString(R.string.turno1partida), texto(m, R.id.TVTurno));
        assertEquals(m.getString(R.string.turno1invitacion), texto(m, R.id.TVInv));
        List<String> mensajes = new ArrayList<>();
        for (android.app.Dialog d : ShadowAlertDialog.getShownDialogs())
            mensajes.add(shadowOf((AlertDialog) d).getMessage().toString());
        // Several dialogs are shown at start-up; only their presence is checked, not their order.
        assertTrue(mensajes.containsAll(Arrays.asList(m.getString(R.string.acthdsonido),
                m.getString(R.string.actanimacion), m.getString(R.string.votar))));
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        assertEquals(-1, prefs().getInt("Count", 0));

        ((RadioGroup) m.findViewById(R.id.nradioGroup)).check(R.id.nradio0);
        c.pause();
        // nradio0 is stored as Nivel 0 when the menu pauses.
        assertEquals(0, prefs().getInt("Nivel", -1));
        c.resume();

        // With the player panel open, back closes the panel instead of leaving; only the exit menu
        // item finishes the menu.
        m.findViewById(R.id.opcs_layout).setVisibility(View.VISIBLE);
        m.onBackPressed();
        assertEquals(View.GONE, m.findViewById(R.id.opcs_layout).getVisibility());
        assertFalse(m.isFinishing());
        shadowOf(m).clickMenuItem(R.id.actionsalir);
        assertTrue(m.isFinishing());
    }

    @Test
    public void nuevaPartidaTrasLaEsperaDelAnuncio() throws InterruptedException {
        MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle(0);
        // With no saved game, the row opens the player panel directly.
        m.findViewById(R.id.RelativeLayout3).performClick();
        assertEquals(View.VISIBLE, m.findViewById(R.id.opcs_layout).getVisibility());
        ((RadioGroup) m.findViewById(R.id.nradioGroup)).check(R.id.nradio3);
        m.findViewById(R.id.jugadores3).performClick();
        assertEquals(View.VISIBLE, m.findViewById(R.id.progressLayout).getVisibility());
        // The wait screen holds the start for about five seconds, so the test sleeps for 5.5 s and
        // then runs the looper before looking for the started game.
        Thread.sleep(5500);
        idle(0);
        ShadowActivity.IntentForResult started = shadowOf(m).getNextStartedActivityForResult();
        assertEquals(Activity1.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(100, started.requestCode);
        assertEquals(3, started.intent.getIntExtra("Njugs", 0));
        // nradio3 becomes Nivel 3 and jugadores3 becomes Njugs 3; request 100 is the code under
        // which the menu gets the game's result back.
        assertEquals(3, started.intent.getIntExtra("Nivel", 0));
        assertFalse(started.intent.getBooleanExtra("Cargar", true));

        // The game's result hides both the wait screen and the player panel.
        shadowOf(m).receiveResult(started.intent, Activity.RESULT_OK, null);
        assertEquals(View.GONE, m.findViewById(R.id.progressLayout).getVisibility());
        assertEquals(View.GONE, m.findViewById(R.id.opcs_layout).getVisibility());

        // With a saved game, the same row first offers it; "no" opens the player count.
        prefs().edit().putInt("ncartas", 30).commit();
        m.findViewById(R.id.RelativeLayout3).performClick();
        AlertDialog oferta = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(m.getString(R.string.partidagrabada), shadowOf(oferta).getMessage().toString());
        // Here BUTTON_POSITIVE is the answer that leads to the player panel rather than to the
        // saved game.
        oferta.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        assertEquals(View.VISIBLE, m.findViewById(R.id.opcs_layout).getVisibility());
    }

    @Test
    public void promocionesAbrenLaTienda() {
        MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Both promotion views open the same market: URI with ACTION_VIEW.
        m.findViewById(R.id.ad1).performClick();
        Intent tienda = shadowOf(m).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, tienda.getAction());
        assertEquals("market", tienda.getData().getScheme());
        m.findViewById(R.id.ad2).performClick();
        assertEquals(tienda.getData(), shadowOf(m).getNextStartedActivity().getData());

        // With activity checking on, an intent that no installed activity handles fails to start,
        // and the menu shows the nogoogle toast instead.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        m.findViewById(R.id.ad2).performClick();
        assertEquals(m.getString(R.string.nogoogle), ShadowToast.getTextOfLatestToast());
    }
}
