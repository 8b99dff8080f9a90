/*
 * Plays whole hands through the game activity under Robolectric by clicking its views, then checks
 * the activity's fields, messages, toasts, dialogs and preferences. Views 0 to 6 act on the
 * player's slots in cartasjug[0], 1001 draws from the stock and 1002 takes the discard. Each test
 * therefore follows the game's order: draw, throw a slot, and after a close select combinations
 * and confirm with buttonOK. Hands are staged with mano, and the next stock card is set by writing
 * carta[ncarta] before the draw. Within a test several activities share one set of preferences, so
 * saves and record counters written by one are read by the next.
 */
package com.game.chinchon;

import static com.game.chinchon.Juego.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** A hand against the computer, closing and laying down, the end of a game and hand handling. */
@RunWith(RobolectricTestRunner.class)
public class PartidaTest {
    /**
     * Runs before every test, so manoConAnimacion turns animation back on after this and before it
     * builds its game.
     */
    @Before
    public void sinAnimacion() {
        prefs().edit().putBoolean("animacion", false).putInt("mosncartas", 0).commit();
    }

    /** Run 4-5-6 of copas, three 3s, a 7 to throw, and the 2 of oros next on the stock. */
    static void manoDeCierre(Activity1 a) {
        // Values and suits go in pairs, slot by slot: the run fills slots 0-2, the 3s slots 3-5
        // and the 7 slot 6, which cierra throws.
        mano(a, 0, 4, 2, 5, 2, 6, 2, 3, 1, 3, 3, 3, 4, 7, 4);
        // The computer's 2s fill slots 0-2, and its loose 7, 9, 4 and 8 are what it scores: 28 in
        // cierreYPuesta.
        mano(a, 1, 2, 2, 2, 3, 2, 4, 7, 1, 9, 3, 4, 4, 8, 2);
        // Index ncarta is the next stock card, so the draw in cierra brings the 2 of oros into
        // slot 6 as the 7 leaves.
        a.carta[a.ncarta].valor = 2;
        a.carta[a.ncarta].palo = 1;
    }

    /** Arms closing, draws and throws the card in slot 6. */
    static void cierra(Activity1 a) {
        // The close button arms closing (pcerrar), and the hand closes on the throw after the
        // draw, here the 7 in slot 6.
        a.findViewById(R.id.buttonCerrar).performClick();
        a.findViewById(1001).performClick();
        a.findViewById(6).performClick();
    }

    /** Lays run and set down as combinations 1 and 2, then lays the 2 off on the computer's 2s. */
    static void ponTodo(Activity1 a) {
        for (int i = 0; i < 3; i++) a.findViewById(i).performClick();
        // A long click puts the card in the other combination and makes that one current, so slots
        // 4 and 5 join the set in combination 2.
        a.findViewById(3).performLongClick();
        for (int i = 4; i < 6; i++) a.findViewById(i).performClick();
        a.findViewById(R.id.buttonOK).performClick();
        a.findViewById(6).performClick();
        a.findViewById(R.id.buttonOK).performClick();
    }

    @Test
    public void manoContraElOrdenador() {
        Activity1 a = partida(2);
        mano(a, 1, 10, 1, 8, 2, 6, 3, 4, 4, 2, 1, 9, 3, 7, 4);
        assertEquals(a.getString(R.string.cogecarta), texto(a, R.id.Mens));
        Activity1.tcarta robada = a.carta[a.ncarta], vieja = a.cartasjug[0][0];
        a.findViewById(1001).performClick();
        assertEquals(a.getString(R.string.echacarta), texto(a, R.id.Mens));
        // Throwing slot 0 puts the drawn card in that slot and the old one on the discard
        // (cardes), and pausado is set; after turnoJugador the player is asked to draw again.
        a.findViewById(0).performClick();
        assertSame(robada, a.cartasjug[0][0]);
        assertSame(vieja, a.cardes);
        assertTrue(a.pausado);
        turnoJugador(a);
        assertEquals(a.getString(R.string.cogecarta), texto(a, R.id.Mens));
        // The counter shows the cards left in the stock, pbaraja * nbars - ncarta; with 40 cards,
        // one deck and ncarta 17 it reads 23.
        assertEquals(String.valueOf(a.pbaraja * a.nbars - a.ncarta), texto(a, R.id.TV_NCartas));

        Activity1.tcarta descarte = a.cardes;
        // View 1002 takes the discard instead: comon turns false, and the card thrown from slot 1
        // is replaced by the former discard.
        a.findViewById(1002).performClick();
        assertFalse(a.comon);
        a.findViewById(1).performClick();
        assertSame(descarte, a.cartasjug[0][1]);
        turnoJugador(a);

        mano(a, 0, 10, 1, 9, 2, 7, 3, 5, 4, 3, 1, 1, 2, 8, 3);
        a.findViewById(R.id.buttonCerrar).performClick();
        assertTrue(a.pcerrar);
        a.findViewById(R.id.LayoutB).performClick();
        assertFalse(a.pcerrar);
        a.findViewById(1001).performClick();
        // A long click on slot 2 after drawing arms closing again, but this scattered hand does
        // not close.
        a.findViewById(2).performLongClick();
        assertTrue(a.pcerrar && !a.cerrado);
        turnoJugador(a);

        // The last card of the stock: drawing it reshuffles the discards into a new stock.
        a.ncarta = a.pbaraja * a.nbars - 1;
        a.ncarq = 1;
        a.pcerrar = false;
        a.findViewById(1001).performClick();
        a.findViewById(3).performClick();
        assertTrue(a.dvuel);
        assertEquals(a.pbaraja * a.nbars - a.ncarta, a.ncarq);
        assertEquals(Color.YELLOW, ((ColorDrawable) a.findViewById(R.id.TV_NCartas).getBackground()).getColor());
    }

    @Test
    public void manoConAnimacion() {
        prefs().edit().putBoolean("animacion", true).commit();
        Activity1 a = partida(3);
        Activity1.tcarta robada = a.carta[a.ncarta], vieja = a.cartasjug[0][4];
        a.findViewById(1001).performClick();
        a.findViewById(4).performClick();
        // With animation on, the throw leaves pfinanimacion positive; after turnoJugador the drawn
        // card is in slot 4 and pfinanimacion is back to 0.
        assertTrue(a.pfinanimacion > 0);
        turnoJugador(a);
        assertSame(robada, a.cartasjug[0][4]);
        assertEquals(0, a.pfinanimacion);
        assertTrue(a.ncarta > 22);
        assertNotSame(vieja, a.cartasjug[0][4]);
    }

    @Test
    public void cierreYPuesta() {
        Activity1 a = partida(2);
        manoDeCierre(a);
        cierra(a);
        assertTrue(a.cerrado);
        assertEquals(a.getString(R.string.poncartas), texto(a, R.id.Mens));
        assertEquals(View.VISIBLE, a.findViewById(R.id.buttonOK).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.buttonComb1).getVisibility());

        for (int i = 0; i < 3; i++) a.findViewById(i).performClick();
        // sels[slot][combination] records each choice. The long click on slot 3 starts combination
        // 2 (bcomb 1), the one on slot 4 returns to combination 1 (bcomb 0), and buttonComb1 makes
        // combination 2 current again for slot 5.
        a.findViewById(3).performLongClick();
        assertEquals(1, a.bcomb);
        a.findViewById(4).performLongClick();
        assertEquals(0, a.bcomb);
        a.findViewById(R.id.buttonComb1).performClick();
        a.findViewById(5).performClick();
        assertTrue(a.sels[0][0] && a.sels[3][1] && a.sels[4][0] && a.sels[5][1]);
        // A plain click on a slot already in combination 1 while combination 2 is current moves it
        // across.
        a.findViewById(4).performClick();
        assertTrue(a.sels[4][1] && !a.sels[4][0]);
        a.findViewById(R.id.buttonOK).performClick();
        // The computer lays its 2s down and the player may lay the 2 of oros off on them.
        assertTrue(a.poniendo);
        assertEquals(1, a.jugpuso);
        assertTrue(texto(a, R.id.Mens).startsWith(a.getString(R.string.ponsuscartasl)));
        // Each click on slot 6 toggles whether the 2 is laid off; the third click leaves it laid.
        a.findViewById(6).performClick();
        assertTrue(a.puesta[0][6].bol);
        a.findViewById(6).performClick();
        assertFalse(a.puesta[0][6].bol);
        a.findViewById(6).performClick();
        a.findViewById(R.id.buttonOK).performClick();

        // Laying everything leaves the player at 0, while the computer's loose cards give 7+9+4+8
        // = 28.
        assertEquals(1, a.npunts);
        assertEquals(0, a.puntuacion[0].punts[0]);
        assertEquals(7 + 9 + 4 + 8, a.puntuacion[1].punts[0]);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("CPU0: 28 (28)"));
        assertEquals("0 / 28", texto(a, R.id.textViewPartida));
        turnoJugador(a);
        assertTrue(a.jugando);
        assertFalse(a.cerrado);
    }

    @Test
    public void ponerRechazaLoQueNoVale() {
        Activity1 a = partida(2);
        manoDeCierre(a);
        cierra(a);
        // A pair, then the pair plus the 3 in slot 3, then the run 4-5-6 alone are each refused
        // with their own toast; nothing is laid or scored.
        a.findViewById(0).performClick();
        a.findViewById(1).performClick();
        a.findViewById(R.id.buttonOK).performClick();
        assertEquals(a.getString(R.string.combnovalida1), ShadowToast.getTextOfLatestToast());
        a.findViewById(3).performClick();
        a.findViewById(R.id.buttonOK).performClick();
        assertEquals(a.getString(R.string.combnovalida), ShadowToast.getTextOfLatestToast());
        a.findViewById(3).performClick();
        a.findViewById(2).performClick();
        a.findViewById(R.id.buttonOK).performClick();
        assertEquals(a.getString(R.string.combnovalida2), ShadowToast.getTextOfLatestToast());
        assertFalse(a.poniendo);
        assertEquals(0, a.npunts);

        // When the computer closes, laying down nothing while holding a combination is warned of.
        Activity1 b = partida(2);
        mano(b, 0, 4, 2, 5, 2, 6, 2, 9, 1, 9, 3, 4, 4, 7, 4);
        mano(b, 1, 2, 2, 2, 3, 2, 4, 5, 1, 6, 1, 7, 1, 1, 4);
        b.cerrar(1, false);
        // OK steps through the computer's lay-down until the player is asked to lay cards; the cap
        // of 4 clicks ends the loop even if that message never comes.
        for (int i = 0; i < 4 && !texto(b, R.id.Mens).equals(b.getString(R.string.poncartas)); i++)
            b.findViewById(R.id.buttonOK).performClick();
        // OK with nothing selected while the run is in hand raises the advertencia dialog;
        // accepting it scores all seven cards, 4+5+6+9+9+4+7 = 44.
        b.findViewById(R.id.buttonOK).performClick();
        AlertDialog aviso = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(b.getString(R.string.advertencia), shadowOf(aviso).getMessage().toString());
        aviso.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        assertEquals(1, b.npunts);
        assertEquals(4 + 5 + 6 + 9 + 9 + 4 + 7, b.puntuacion[0].punts[0]);
    }

    @Test
    public void ponerEnLaEscalaDeOtro() {
        Activity1 a = partida(3);
        // Player 0 holds the 5 and 6 of copas, player 1 the 7 of copas, and player 2 the run 2-3-4
        // of copas, which it lays when it closes.
        mano(a, 0, 5, 2, 6, 2, 10, 1, 8, 3, 4, 4, 9, 1, 7, 4);
        mano(a, 1, 7, 2, 10, 3, 8, 1, 6, 4, 1, 3, 9, 4, 3, 3);
        mano(a, 2, 2, 2, 3, 2, 4, 2, 10, 4, 8, 4, 1, 1, 6, 1);
        a.cerrar(2, false);
        assertTrue(a.poniendo && a.escpuso && a.jugpuso == 2 && a.combpuso == 0);
        // The player lays 5 and 6 of copas off on the computer's run 2-3-4, then takes them back.
        a.findViewById(0).performClick();
        a.findViewById(1).performClick();
        // Taking back the 6 leaves the 5 laid and jugpesc at 0; taking back the 5 too sets it to
        // -1 and maxpuso to the run's own top, 4.
        a.findViewById(1).performClick();
        assertEquals(0, a.jugpesc);
        a.findViewById(0).performClick();
        assertEquals(-1, a.jugpesc);
        assertEquals(4, a.maxpuso);
        // Laid again, the 6 lets the other computer lay its 7 off in the pass after OK, and that
        // computer is the one who last laid off.
        a.findViewById(0).performClick();
        a.findViewById(1).performClick();
        a.findViewById(R.id.buttonOK).performClick();
        // maxpuso follows the run's top card: 4, then 7 once player 1 adds its 7 after the
        // player's 6.
        assertEquals(7, a.maxpuso);
        assertEquals(1, a.jugpesc);
    }

    private static String dialogo() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /** Player 1 closes with its 2s down while the player holds no combination. */
    private static Activity1 cierraElOrdenador(int njugs, int p0, int p1) {
        Activity1 a = partida(njugs);
        // A 10, 8, 6, 4, two 9s and a 7 in four suits: 53 points and nothing to lay down.
        mano(a, 0, 10, 1, 8, 2, 6, 3, 4, 4, 9, 1, 9, 3, 7, 4);
        mano(a, 1, 2, 2, 2, 3, 2, 4, 7, 1, 9, 3, 4, 4, 8, 2);
        for (int j = 2; j < njugs; j++) mano(a, j, 10, 1, 8, 2, 6, 3, 4, 4, 9, 1, 9, 3, 7, 4);
        a.npunts = 1;
        a.puntuacion[0].punts[0] = p0;
        a.puntuacion[1].punts[0] = p1;
        a.cerrar(1, false);
        for (int i = 0; i < 6 && a.cerrado; i++) a.findViewById(R.id.buttonOK).performClick();
        return a;
    }

    @Test
    public void finDePartida() {
        String local = "fin-de-partida";
        com.google.android.gms.games.Games.setLocalPlayer(local, "Jugador");
        Activity1 gana = partida(2);
        manoDeCierre(gana);
        gana.npunts = 1;
        // 99 plus the computer's 28 after the player lays everything makes 127, past 100, so the
        // player wins.
        gana.puntuacion[1].punts[0] = 99;
        cierra(gana);
        ponTodo(gana);
        assertEquals(127, gana.puntuacion[1].punts[1]);
        assertEquals(gana.getString(R.string.ganaspartida), dialogo());
        assertEquals(1, prefs().getLong("Records_Ganadas", 0));
        assertTrue(gana.mGoogleApiClient.isConnected());
        final long[] enTabla = new long[1];
        // Reads back the games-won board; idle(0) runs before the check so the callback has filled
        // enTabla.
        com.google.android.gms.games.Games.Leaderboards.loadPlayerCenteredScores(gana.mGoogleApiClient,
                gana.getString(R.string.leaderboard_partidas_ganadas_cpu), 2, 1, 1, true).setResultCallback(r -> enTabla[0] = r.getScores().get(0).getRawScore());
        idle(0);
        assertEquals(1, enTabla[0]);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        assertTrue(gana.isFinishing());
        assertEquals(0, prefs().getInt("Rootncartas", -1));

        Activity1 chinchon = partida(2);
        // Cards 1 to 6 of suit 1 plus a 9 in slot 6; the 7 of suit 1 comes next, so cierra keeps a
        // seven-card run, which is flagged as chinchon and ends the game.
        mano(chinchon, 0, 1, 1, 2, 1, 3, 1, 4, 1, 5, 1, 6, 1, 9, 3);
        chinchon.carta[chinchon.ncarta].valor = 7;
        chinchon.carta[chinchon.ncarta].palo = 1;
        cierra(chinchon);
        assertTrue(chinchon.puntuacion[0].chinchon[0]);
        assertEquals(chinchon.getString(R.string.ganaspartida), dialogo());
        assertEquals(1, prefs().getLong("Records_ChinchonesJug", 0));
        assertTrue(com.google.android.gms.games.Games.Achievements.isUnlocked(local,
                chinchon.getString(R.string.achievement_hacer_chinchn_contra_cpu)));

        // Both start at 99: the player's 53 and the computer's 28 take both past 100, and the
        // result is a tie.
        Activity1 empate = cierraElOrdenador(2, 99, 99);
        assertEquals(empate.getString(R.string.tempatamos), dialogo());

        // With three players the player reaches 99 + 53 = 152 and loses, while the computers reach
        // 28 and 53.
        Activity1 pierde = cierraElOrdenador(3, 99, 0);
        assertEquals(99 + 53, pierde.puntuacion[0].punts[1]);
        assertEquals(pierde.getString(R.string.pierdespartida), dialogo());
        assertEquals(1, prefs().getLong("Records_Perdidas", 0));

        // With rejoins allowed, the player re-enters at the highest of the other totals and play
        // goes on.
        prefs().edit().putInt("Preenganches", 1).commit();
        Activity1 vuelve = cierraElOrdenador(3, 99, 0);
        assertTrue(vuelve.puntuacion[0].regan[1]);
        assertEquals(Math.max(vuelve.puntuacion[1].punts[1], vuelve.puntuacion[2].punts[1]), vuelve.puntuacion[0].punts[1]);
        assertTrue(vuelve.jugando || vuelve.pnuevamano);
    }

    /**
     * Packs each card as valor * 10 + palo, seven per player in slot order, so hands can be
     * compared across saving and loading.
     */
    private static int[] valores(Activity1 a) {
        int[] v = new int[a.njugs * 7];
        for (int j = 0; j < a.njugs; j++)
            for (int i = 0; i < 7; i++) v[j * 7 + i] = a.cartasjug[j][i].valor * 10 + a.cartasjug[j][i].palo;
        return v;
    }

    @Test
    public void manejoDeLaMano() {
        Activity1 a = partida(2);
        mano(a, 0, 7, 4, 1, 2, 5, 1, 3, 3, 2, 2, 6, 1, 4, 1);
        a.findViewById(0).performClick();
        // Two taps swap two slots: the 7 and the 3 trade places, leaving 3, 1, 5, 7, 2, 6, 4.
        a.findViewById(3).performClick();
        assertEquals(3, a.cartasjug[0][0].valor);
        assertEquals(7, a.cartasjug[0][3].valor);

        View carta = a.findViewById(5);
        long t = SystemClock.uptimeMillis() + 10000;
        // Horizontal distance from slot 5 to the midpoint of slots 1 and 2; dropping the 6 there
        // inserts it between them, giving 3, 1, 6, 5, 7, 2, 4.
        float hasta = (a.posivx[1] + a.posivx[2]) / 2f - a.posivx[5];
        a.onTouch(carta, MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        a.onTouch(carta, MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 10 + hasta, 10, 0));
        a.onTouch(carta, MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 10 + hasta, 10, 0));
        assertArrayEquals(new int[] {3, 1, 6, 5, 7, 2, 4}, new int[] {a.cartasjug[0][0].valor, a.cartasjug[0][1].valor,
                a.cartasjug[0][2].valor, a.cartasjug[0][3].valor, a.cartasjug[0][4].valor, a.cartasjug[0][5].valor, a.cartasjug[0][6].valor});

        View tapete = a.findViewById(R.id.LayoutC);
        // Two touches 100 ms apart on the table sort the hand, putting the run 4-5-6 of one suit
        // first.
        a.onTouch(tapete, MotionEvent.obtain(t + 5000, t + 5000, MotionEvent.ACTION_DOWN, 5, 5, 0));
        a.onTouch(tapete, MotionEvent.obtain(t + 5100, t + 5100, MotionEvent.ACTION_DOWN, 5, 5, 0));
        int[] ordenada = {4, 5, 6, 1, 2, 3, 7};
        for (int i = 0; i < 7; i++) assertEquals(ordenada[i], a.cartasjug[0][i].valor);

        mano(a, 0, 7, 4, 1, 2, 5, 1, 3, 3, 2, 2, 6, 1, 4, 1);
        shadowOf(a).clickMenuItem(R.id.ordenar);
        for (int i = 0; i < 7; i++) assertEquals(ordenada[i], a.cartasjug[0][i].valor);
    }

    @Test
    public void grabarYRecuperar() {
        Activity1 a = partida(2);
        int[] guardada = valores(a);
        // Back asks grabar; accepting it saves ncartas and the rest of the game, then finishes the
        // activity.
        a.onBackPressed();
        AlertDialog grabar = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(a.getString(R.string.grabar), shadowOf(grabar).getMessage().toString());
        grabar.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        assertTrue(a.isFinishing());
        assertEquals(a.ncarta, prefs().getInt("ncartas", 0));

        MainActivity menu = org.robolectric.Robolectric.buildActivity(MainActivity.class).setup().get();
        // The negative button of this menu dialog leaves Cargar true in menu.intent; an activity
        // built from that intent loads the saved hand and clears ncartas to 0.
        menu.findViewById(R.id.RelativeLayout3).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(0);
        assertTrue(menu.intent.getBooleanExtra("Cargar", false));
        menu.findViewById(R.id.RelativeLayout4).performClick();
        org.robolectric.android.controller.ActivityController<Activity1> c =
                org.robolectric.Robolectric.buildActivity(Activity1.class, menu.intent).setup();
        idle(0);
        Activity1 b = c.get();
        assertArrayEquals(guardada, valores(b));
        assertEquals(0, prefs().getInt("ncartas", -1));

        c.pause();
        assertEquals(b.ncarta, prefs().getInt("Rootncartas", 0));
        mano(b, 0, 1, 1, 1, 2, 1, 3, 1, 4, 2, 1, 2, 2, 2, 3);
        c.resume();
        assertArrayEquals(guardada, valores(b));

        // With the Root save left by the pause, a new menu opens with the recuperar dialog, and
        // the intent left by its negative button rebuilds the saved hand.
        MainActivity otro = org.robolectric.Robolectric.buildActivity(MainActivity.class).setup().get();
        AlertDialog recuperar = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(otro.getString(R.string.recuperar), shadowOf(recuperar).getMessage().toString());
        recuperar.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(0);
        Activity1 rota = org.robolectric.Robolectric.buildActivity(Activity1.class, otro.intent).setup().get();
        assertArrayEquals(guardada, valores(rota));
    }
}
