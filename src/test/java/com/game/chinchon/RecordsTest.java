/*
 * Seeds CPU statistics in preferences and scores on the Games leaderboards, then opens the records
 * screen from the menu and checks how the two are merged. Pending local games are added to the
 * server's, percentages are taken over the merged count, and the pending counters are reset. The
 * test then follows the Play Games screens launched from the records views. It also covers a
 * sign-out on RESULT_RECONNECT_REQUIRED and a sign-in that needs a resolution screen. enTabla
 * reads one score back from a board.
 */
package com.game.chinchon;

import static com.game.chinchon.Juego.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.google.android.gms.common.ConnectionResult;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesActivityResultCodes;
import com.google.android.gms.games.achievement.Achievements;
import com.google.android.gms.games.leaderboard.Leaderboards;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RecordsTest {
    /**
     * Returns -1 when the board holds no score for the player; idle(0) lets the result callback
     * run before the value is read.
     */
    private static long enTabla(GoogleApiClient c, String tabla) {
        final long[] v = {-1};
        Games.Leaderboards.loadPlayerCenteredScores(c, tabla, 2, 1, 1, true).setResultCallback(r -> {
            if (r.getScores().getCount() > 0) v[0] = r.getScores().get(0).getRawScore();
        });
        idle(0);
        return v[0];
    }

    @Test
    public void records() {
        // Local CPU figures not yet sent, and online figures that only the server holds.
        prefs().edit().putLong("Records_Partidas", 4).putLong("Records_Ganadas", 3).putFloat("Records_Ponderadas", 2.5f)
                .putLong("Records_Mejor", -12).putLong("RecordsP_Mejor", -12).commit();
        // The server already holds 10 online games, 4 online wins and 6 CPU games.
        GoogleApiClient servidor = conecta("records");
        Games.Leaderboards.submitScoreImmediate(servidor, "lb_partidas_jugadas", 10);
        Games.Leaderboards.submitScoreImmediate(servidor, "lb_partidas_ganadas", 4);
        Games.Leaderboards.submitScoreImmediate(servidor, "lb_partidas_jugadas_cpu", 6);

        MainActivity menu = Robolectric.buildActivity(MainActivity.class).setup().get();
        menu.findViewById(R.id.RelativeLayout5).performClick();
        records1 r = Robolectric.buildActivity(records1.class, shadowOf(menu).getNextStartedActivity()).setup().get();
        idle(0);
        // The menu's sync already added the pending games to the server's and took the online
        // figures from it.
        assertEquals("10", texto(r, R.id.TV_CpuJugadas));
        // 4 local plus 6 server games make 10 CPU games; 3 wins are 30% of them, and the weighted
        // 2.5 is 25%.
        assertEquals("3 (30%)", texto(r, R.id.TV_CpuGanadas));
        assertEquals("2.5 (25%)", texto(r, R.id.TV_CpuVencidos));
        assertEquals("-12", texto(r, R.id.TV_CpuMejor));
        assertEquals(r.getString(R.string.pulsa), ShadowToast.getTextOfLatestToast());
        assertEquals(10, enTabla(servidor, r.getString(R.string.leaderboard_partidas_jugadas_cpu)));
        assertEquals(-12, enTabla(servidor, r.getString(R.string.leaderboard_mejor_puntuacin_cpu)));
        // Once sent, the pending counters are reset: games to 0 and the pending best to 500.
        assertEquals(0, prefs().getLong("RecordsP_Partidas", -1));
        assertEquals(500, prefs().getLong("RecordsP_Mejor", -1));
        assertEquals(10, prefs().getLong("RecordsO_Partidas", -1));
        assertEquals("10", texto(r, R.id.TV_OnJugadas));
        // 4 online wins out of 10 games is 40%.
        assertEquals("4 (40%)", texto(r, R.id.TV_OnGanadas));
        assertTrue(Games.Achievements.isUnlocked("records", r.getString(R.string.achievement_ganar_partida_online)));
        assertTrue(Games.Achievements.isUnlocked("records", r.getString(R.string.achievement_ganar_partida_cpu_50_o_ms)));
        assertEquals(View.VISIBLE, r.findViewById(R.id.records).getVisibility());

        // A worse game sent later, as gana sends it, leaves the better best on the board and screen.
        String mejor = r.getString(R.string.leaderboard_mejor_puntuacin_cpu);
        Games.Leaderboards.submitScoreImmediate(servidor, mejor, 131);
        records1 otra = Robolectric.buildActivity(records1.class).setup().get();
        idle(0);
        assertEquals("-12", texto(otra, R.id.TV_CpuMejor));
        assertEquals(-12, enTabla(servidor, mejor));

        r.findViewById(R.id.TV_CpuGanadas).performClick();
        ShadowActivity.IntentForResult tabla = shadowOf(r).getNextStartedActivityForResult();
        assertEquals(r.getString(R.string.leaderboard_partidas_ganadas_cpu), tabla.intent.getStringExtra(Leaderboards.EXTRA_LEADERBOARD_ID));
        r.findViewById(R.id.logros).performClick();
        assertEquals(Achievements.ACTION_SHOW_ACHIEVEMENTS, shadowOf(r).getNextStartedActivityForResult().intent.getAction());
        r.findViewById(R.id.records).performClick();
        ShadowActivity.IntentForResult todas = shadowOf(r).getNextStartedActivityForResult();
        // The records view starts a Play Games screen for result with request code 1002, and the
        // test feeds that screen's result back below.
        assertEquals(1002, todas.requestCode);

        // A Play Games screen that asks to reconnect signs out; the sign-in button comes back.
        shadowOf(r).receiveResult(todas.intent, GamesActivityResultCodes.RESULT_RECONNECT_REQUIRED, null);
        assertFalse(r.mGoogleApiClient.isConnected());
        assertEquals(View.VISIBLE, r.findViewById(R.id.sign_in_button).getVisibility());
        assertEquals(View.GONE, r.findViewById(R.id.logros).getVisibility());
        // With the started-activity queue cleared, clicking TV_OnJugadas while signed out starts
        // nothing.
        olvidaIniciadas(r);
        r.findViewById(R.id.TV_OnJugadas).performClick();
        assertNull(shadowOf(r).getNextStartedActivityForResult());
        // A sign-in the service cannot finish at once goes through its resolution screen.
        r.findViewById(R.id.sign_in_button).performClick();
        olvidaIniciadas(r);
        // A failure carrying a resolution intent makes the activity start that intent for result;
        // cancelling it shows signin_other_error, and after idle(0) the client is connected again.
        r.onConnectionFailed(new ConnectionResult(new Intent("sign-in")));
        ShadowActivity.IntentForResult resolucion = shadowOf(r).getNextStartedActivityForResult();
        assertEquals("sign-in", resolucion.intent.getAction());
        shadowOf(r).receiveResult(resolucion.intent, Activity.RESULT_CANCELED, null);
        assertEquals(r.getString(R.string.signin_other_error),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        idle(0);
        assertTrue(r.mGoogleApiClient.isConnected());
        assertEquals(View.GONE, r.findViewById(R.id.sign_in_button).getVisibility());
    }
}
