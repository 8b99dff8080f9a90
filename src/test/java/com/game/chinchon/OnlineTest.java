/*
 * Plays a turn-based online match between two signed-in players, each in its own OnlineActivity
 * built from the menu's intent. Helpers choose a rival, open a match as the inbox would, and play
 * one turn. The test then follows several cases in order: a turn that arrives while a screen is
 * paused or stopped, and a waiting turn handed over by the menu. It ends with a match finished
 * past the point limit, a cancelled match, and sign-out and sign-in.
 */
package com.game.chinchon;

import static com.game.chinchon.Juego.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import com.google.android.gms.games.Games;
import com.google.android.gms.games.multiplayer.Multiplayer;
import com.google.android.gms.games.multiplayer.turnbased.TurnBasedMatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class OnlineTest {

    static Intent intentOnline() {
        ActivityController<MainActivity> menu = Robolectric.buildActivity(MainActivity.class).setup();
        idle(0);
        // RelativeLayout1 is the menu's online row; the intent it builds is reused so that each
        // screen starts exactly as it would from the menu.
        menu.get().findViewById(R.id.RelativeLayout1).performClick();
        Intent intent = menu.get().intent;
        menu.pause();
        return intent;
    }

    static ActivityController<OnlineActivity> entra(String jugador) {
        prefs().edit().putBoolean("animacion", false).commit();
        // The display name is the id in capitals, which name_field is checked against.
        Games.setLocalPlayer(jugador, jugador.toUpperCase());
        ActivityController<OnlineActivity> c = Robolectric.buildActivity(OnlineActivity.class, intentOnline()).setup();
        idle(0);
        return c;
    }

    static String estado(OnlineActivity o) {
        return "turno=" + o.isDoingTurn + " hjug=" + o.hjug + " echar=" + o.echar + " pausado=" + o.pausado + " mens=" + texto(o, R.id.Mens)
                + " P=" + o.findViewById(R.id.LayoutP).getVisibility() + " noturno=" + o.findViewById(R.id.LayoutNoturno).getVisibility()
                + " matchup=" + o.findViewById(R.id.matchup_layout).getVisibility() + " spinner=" + o.findViewById(R.id.progressLayout).getVisibility();
    }

    /** What the inbox does when the player picks a match: it accepts it and hands it back. */
    static TurnBasedMatch abre(OnlineActivity o, String matchId) {
        final TurnBasedMatch[] m = new TurnBasedMatch[1];
        // The callback runs during idle(0), so m[0] is null when no result arrives.
        Games.TurnBasedMultiplayer.loadMatch(o.mGoogleApiClient, matchId).setResultCallback(r -> m[0] = r.getMatch());
        idle(0);
        return m[0];
    }

    /** Draws from the stock and throws the card in slot 0; the turn passes to the other player. */
    static Activity1.tcarta juega(OnlineActivity o) {
        // The card in slot 0 is read between the draw and the throw, before throwing it changes
        // that slot.
        o.findViewById(1001).performClick();
        idle(0);
        Activity1.tcarta echada = o.cartasjug[o.hjug][0];
        o.findViewById(0).performClick();
        // 2000 ms of looper time lets the turn be sent and reach the other screen.
        idle(2000);
        return echada;
    }

    static OnlineActivity eligeRival(OnlineActivity a, String rival) {
        a.findViewById(R.id.startMatchButton).performClick();
        ShadowActivity.IntentForResult rivales = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(OnlineActivity.RC_SELECT_PLAYERS, rivales.requestCode);
        // A single player id is returned, so the match is made for two players.
        shadowOf(a).receiveResult(rivales.intent, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra(Games.EXTRA_PLAYER_IDS, new ArrayList<>(Arrays.asList(rival))));
        idle(0);
        return a;
    }

    static void bandeja(OnlineActivity b, String matchId) {
        b.findViewById(R.id.checkGamesButton).performClick();
        ShadowActivity.IntentForResult inbox = shadowOf(b).getNextStartedActivityForResult();
        shadowOf(b).receiveResult(inbox.intent, Activity.RESULT_OK,
                new Intent().putExtra(Multiplayer.EXTRA_TURN_BASED_MATCH, abre(b, matchId)));
        idle(0);
    }

    @Test
    public void partidaOnline() {
        OnlineActivity a = entra("ana").get();
        assertEquals("ANA", texto(a, R.id.name_field));
        assertEquals(View.VISIBLE, a.findViewById(R.id.matchup_layout).getVisibility());
        eligeRival(a, "beto");
        String partida = a.mMatch.getMatchId();
        ActivityController<OnlineActivity> cb = entra("beto");
        OnlineActivity b = cb.get();
        bandeja(b, partida);
        // Exactly one screen holds the turn, and which one is not fixed, so the check is on
        // whichever screen is waiting.
        assertNotEquals(a.isDoingTurn, b.isDoingTurn);
        assertEquals(View.VISIBLE, (a.isDoingTurn ? b : a).findViewById(R.id.LayoutNoturno).getVisibility());

        // When the invited player starts, one turn hands the turn to the creator, and the thrown
        // card arrives there as cardes; both branches reach the same state below.
        if (b.isDoingTurn) {
            Activity1.tcarta echada = juega(b);
            assertEquals(echada.valor, a.cardes.valor);
            assertEquals(echada.palo, a.cardes.palo);
        }
        assertTrue(a.isDoingTurn && !b.isDoingTurn);
        assertTrue(b.tscheluded);

        // A turn that reaches Beto while his screen is paused is his once it resumes.
        cb.pause();
        juega(a);
        cb.resume();
        assertTrue(b.isDoingTurn);
        juega(b);
        assertTrue(a.isDoingTurn && !b.isDoingTurn);

        // Beto leaves; the turn that reaches him is handed to his next sign-in.
        cb.pause().stop();
        Activity1.tcarta echada = juega(a);
        assertFalse(a.isDoingTurn);
        MainActivity menu = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle(0);
        Intent aviso = shadowOf(menu).getNextStartedActivity();
        assertEquals(OnlineActivity.class.getName(), aviso.getComponent().getClassName());
        assertEquals(partida, aviso.getStringExtra("Id"));
        OnlineActivity b2 = Robolectric.buildActivity(OnlineActivity.class, aviso).setup().get();
        idle(2000);
        assertTrue(b2.isDoingTurn);
        assertEquals(echada.valor, b2.cardes.valor);

        // Beto is past the limit: the next state he sends himself ends the match, which Ana won.
        b2.npunts = 1;
        // One round is scored, 120 for this player against 10; drawing from the stock (view 1001)
        // sends the state that completes the match, names the opponent as winner and sets operd to
        // 1.
        b2.puntuacion[b2.hjug].punts[0] = 120;
        b2.puntuacion[1 - b2.hjug].punts[0] = 10;
        b2.findViewById(1001).performClick();
        idle(2000);
        assertEquals(b2.getString(R.string.ganapartida) + " " + b2.nombres[1 - b2.hjug], texto(b2, R.id.Mens));
        assertEquals(1, b2.operd);
        // view reads the match as the other player sees it, and the latest toast shows that the
        // other screen learnt of the end.
        assertEquals(TurnBasedMatch.MATCH_STATUS_COMPLETE, Games.TurnBasedMultiplayer.view(partida, "ana").getStatus());
        assertEquals(TurnBasedMatch.MATCH_TURN_STATUS_COMPLETE, Games.TurnBasedMultiplayer.view(partida, "ana").getTurnStatus());
        assertEquals(a.getString(R.string.ofinalizado), ShadowToast.getTextOfLatestToast());

        // A second match, cancelled by Ana from the game menu.
        eligeRival(a, "beto");
        String segunda = a.mMatch.getMatchId();
        bandeja(b2, segunda);
        shadowOf(a).clickMenuItem(R.id.cancelar);
        // On the cancel dialog, BUTTON_NEGATIVE is the button that cancels the match; both players
        // get a toast, and the creator's screen goes back to matchup_layout.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(0);
        assertNull(a.mMatch);
        assertEquals(TurnBasedMatch.MATCH_STATUS_CANCELED, Games.TurnBasedMultiplayer.view(segunda, "ana").getStatus());
        assertTrue(ShadowToast.showedToast(a.getString(R.string.osecancelada)));
        assertTrue(ShadowToast.showedToast(b2.getString(R.string.ocancelada)));
        assertEquals(View.VISIBLE, a.findViewById(R.id.matchup_layout).getVisibility());

        // Signing out shows the login layout; signing in again goes straight back to
        // matchup_layout, since no match is open.
        a.findViewById(R.id.sign_out_button).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.login_layout).getVisibility());
        a.findViewById(R.id.sign_in_button).performClick();
        idle(0);
        assertEquals(View.GONE, a.findViewById(R.id.login_layout).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.matchup_layout).getVisibility());
    }
}
