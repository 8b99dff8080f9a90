/*
 * Calls the game activity's rule code directly on a three-player game, rebuilt before each test
 * with animation off, reaching private methods by name through llamar. Hands are staged with mano,
 * and the fields each rule reads are set by hand. Results are read back from fields such as besc,
 * ligada, esc and puntuacion. The tests cover combinations, when a hand may close, card values,
 * hand scoring and rejoining, dealing and reshuffling, and saving and loading. They also cover the
 * byte form of an online turn, including the old layout and out-of-range values.
 */
package com.game.chinchon;

import static com.game.chinchon.Juego.*;
import static org.junit.Assert.*;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

/** The rules the jobs rest on: combinations, closing, card values, scoring, the deck, saving, turn data. */
@RunWith(RobolectricTestRunner.class)
public class ReglasTest {
    private Activity1 a;

    @Before
    public void partida() {
        prefs().edit().putBoolean("animacion", false).commit();
        a = Juego.partida(3);
    }

    /**
     * Builds the argument array: a leading 0, then up to eight slot indices, with unused places
     * left at -1; comm(0, 1, 2) passes 0, 0, 1, 2 and five -1s.
     */
    private boolean comm(int... s) {
        Object[] args = {0, -1, -1, -1, -1, -1, -1, -1, -1};
        for (int i = 0; i < s.length; i++) args[i + 1] = s[i];
        return (Boolean) llamar(a, "comm", args);
    }

    private boolean puedecerrar() {
        return (Boolean) llamar(a, "puedecerrar", 0);
    }

    private int vcarta(int valor) {
        return (Integer) llamar(a, "vcarta", valor);
    }

    @Test
    public void combinaciones() {
        // Three 5s, then the 3, 4 and 6 of suit 4, and a joker (-1, -1) in slot 6.
        mano(a, 0, 5, 1, 5, 2, 5, 3, 3, 4, 4, 4, 6, 4, -1, -1);
        // The set is valid and not a run, so besc stays false; 3-4-6 passes only with the joker
        // added for the gap, and then besc is true.
        assertTrue(comm(0, 1, 2));
        assertFalse(a.besc);
        assertFalse(comm(3, 4, 5));
        assertTrue(comm(3, 4, 5, 6));
        assertTrue(a.besc);
        assertFalse(comm(0, 3, 4));
        mano(a, 0, 5, 1, 5, 2, 5, 3, 3, 4, 4, 4, 5, 4, 9, 2);
        // With the 5 of suit 4 in slot 5, the three cards make a run alone; the 4, the 5 and a 9
        // of another suit do not.
        assertTrue(comm(3, 4, 5));
        assertTrue(a.besc);
        assertFalse(comm(4, 5, 6));

        // The best split lays the set and the run with the joker, and the run becomes the second.
        mano(a, 0, 5, 1, 5, 2, 5, 3, 3, 4, 4, 4, -1, -1, 9, 2);
        // ligcars marks each slot with its combination number: 1 for the set, 2 for 3-4-joker and
        // 0 for the loose 9; esc[0][1] flags combination 2 as the run.
        llamar(a, "ligcars", 0);
        assertArrayEquals(new int[] {1, 1, 1, 2, 2, 2, 0}, a.ligada[0]);
        assertTrue(a.esc[0][1] && !a.esc[0][0]);
    }

    @Test
    public void limitesDeCierre() {
        a.primera = false;
        // Run 1-2-3 and three 4s leave the 5 of suit 2: closing is allowed with the game's own
        // valcerr and at 5, and refused at 4.
        mano(a, 0, 1, 1, 2, 1, 3, 1, 4, 2, 4, 3, 4, 4, 5, 2);
        assertTrue(puedecerrar());
        a.valcerr = 4;
        assertFalse(puedecerrar());
        a.valcerr = 5;
        mano(a, 0, 1, 1, 2, 1, 3, 1, 4, 1, 5, 1, 1, 4, 2, 4);
        assertTrue(puedecerrar());
        // The run 1-5 leaves the 1 and 2 of suit 4; with pccierre 0 the same hand may not close.
        a.pccierre = 0;
        assertFalse(puedecerrar());
        a.pccierre = 1;
        a.npunts = 1;
        // With one hand scored, a total of 97 blocks closing while 96 allows it.
        a.puntuacion[0].punts[0] = 97;
        assertFalse(puedecerrar());
        a.puntuacion[0].punts[0] = 96;
        assertTrue(puedecerrar());
        a.primera = true;
        a.ppcerrar = false;
        assertFalse(puedecerrar());
    }

    @Test
    public void valorDeLasCartas() {
        // With 40 cards and pfiguras 1, the 8 and 10 count 10 and 12; with 48 cards the 11 and the
        // 10 both count 10, and the joker (-1) counts 25.
        a.pbaraja = 40;
        a.pfiguras = 0;
        assertEquals(9, vcarta(9));
        a.pfiguras = 1;
        assertEquals(7, vcarta(7));
        assertEquals(10, vcarta(8));
        assertEquals(12, vcarta(10));
        a.pfiguras = 2;
        assertEquals(10, vcarta(8));
        assertEquals(7, vcarta(7));
        a.pbaraja = 48;
        assertEquals(9, vcarta(9));
        assertEquals(10, vcarta(11));
        a.pfiguras = 1;
        assertEquals(10, vcarta(10));
        assertEquals(25, vcarta(-1));
    }

    @Test
    public void puntosDeUnaMano() {
        a.cerrado = true;
        a.reeng = 1;
        mano(a, 0, 1, 1, 2, 2, 3, 3, 4, 4, 5, 1, 6, 2, 7, 3);
        a.menos[1] = true;
        // Player 2 lays all seven as one run, 1 to 6 of suit 1 plus a joker, with every slot in
        // combination 1.
        mano(a, 2, 1, 1, 2, 1, 3, 1, 4, 1, 5, 1, 6, 1, -1, -1);
        for (int i = 0; i < 7; i++) a.ligada[2][i] = 1;
        a.esc[2][0] = true;
        a.sumo = false;
        // Player 0's loose 1 to 7 add up to 28, menos[1] gives player 1 -10, and player 2's full
        // run gives -50.
        a.sumpuns(false, 1);
        assertEquals(28, a.puntuacion[0].punts[0]);
        assertEquals(-10, a.puntuacion[1].punts[0]);
        assertEquals(-50, a.puntuacion[2].punts[0]);

        // Two jokers give -25; player 1 goes past 100 and rejoins with the highest total left.
        mano(a, 2, 1, 1, 2, 1, 3, 1, 4, 1, 5, 1, -1, -1, -1, -1);
        a.menos[1] = false;
        a.puntuacion[1].punts[0] = 95;
        // Player 1's 10+1+1+1+1+2+2 = 18 takes 95 to 113, so it rejoins at 56 (player 0's 28 + 28,
        // the highest total left); player 2's six-card run with two jokers adds -25, giving -75.
        mano(a, 1, 10, 1, 1, 2, 1, 3, 1, 4, 1, 1, 2, 2, 2, 3);
        a.sumo = false;
        a.sumpuns(false, 1);
        assertEquals(-75, a.puntuacion[2].punts[1]);
        assertTrue(a.puntuacion[1].regan[1]);
        assertEquals(56, a.puntuacion[1].punts[1]);

        // Only one rejoin is allowed.
        a.sumo = false;
        // From 99 the same 18 reaches 117, with no second rejoin.
        a.puntuacion[1].punts[1] = 99;
        a.sumpuns(false, 1);
        assertFalse(a.puntuacion[1].regan[2]);
        assertTrue(a.puntuacion[1].punts[2] >= 100);
    }

    private Map<Integer, Integer> cuenta(int total) {
        Map<Integer, Integer> n = new HashMap<>();
        // Counts each key valor * 10 + palo among the first total cards; a joker (-1, -1) gives
        // -11, and a joker with suit -2 gives -12.
        for (int i = 0; i < total; i++) n.merge(a.carta[i].valor * 10 + a.carta[i].palo, 1, Integer::sum);
        return n;
    }

    @Test
    public void baraja() {
        a.pbaraja = 40;
        a.nbars = 1;
        a.pcomodines = 0;
        a.baraja(1, 0);
        Map<Integer, Integer> n = cuenta(40);
        assertEquals(40, n.size());
        assertNull(n.get(-11));
        a.pcomodines = 1;
        a.baraja(1, 0);
        // One joker takes the place of key 11 within the 40 cards.
        assertEquals(Integer.valueOf(1), cuenta(40).get(-11));
        assertNull(cuenta(40).get(11));
        a.pcomodines = 3;
        a.baraja(1, 0);
        // pcomodines 3 adds two distinct jokers, -11 and -12, making 42 cards.
        n = cuenta(42);
        assertEquals(Integer.valueOf(1), n.get(-11));
        assertEquals(Integer.valueOf(1), n.get(-12));
        assertEquals(42, n.size());
        a.pbaraja = 48;
        a.nbars = 2;
        a.pcomodines = 2;
        a.baraja(2, 0);
        // Two decks of 48 plus one joker give 97 cards: 48 keys twice each and the joker, so 49
        // keys.
        n = cuenta(97);
        assertEquals(49, n.size());
        assertEquals(Integer.valueOf(2), n.get(121));
        assertEquals(Integer.valueOf(1), n.get(-11));
    }

    @Test
    public void montonAgotado() {
        // With the stock spent the discards are reshuffled once: the hands keep their cards.
        int[] enMano = new int[21];
        for (int i = 0; i < 21; i++) enMano[i] = a.cartasjug[i / 7][i % 7].valor * 10 + a.cartasjug[i / 7][i % 7].palo;
        a.ncarta = a.pbaraja * a.nbars - 1;
        // decmon(0) on the last stock card reshuffles: ncarta restarts at 22, and ncarq is the
        // rest of the stock.
        assertTrue(a.decmon(0));
        assertTrue(a.dvuel);
        assertEquals(22, a.ncarta);
        assertEquals(a.pbaraja * a.nbars - 22, a.ncarq);
        for (int i = 0; i < 21; i++) assertEquals(enMano[i], a.cartasjug[i / 7][i % 7].valor * 10 + a.cartasjug[i / 7][i % 7].palo);
        assertEquals(a.pbaraja, cuenta(a.pbaraja).size());
        // The second time the hand ends, closed by the player who drew.
        a.ncarta = a.pbaraja * a.nbars - 1;
        // A second exhaustion ends the hand as closed (cerrfin), with jugcerr set to the player
        // passed to decmon.
        a.decmon(1);
        assertTrue(a.cerrado);
        assertTrue(a.cerrfin);
        assertEquals(1, a.jugcerr);
    }

    @Test
    public void grabaYCarga() {
        a.npunts = 2;
        a.puntuacion[1].punts[1] = 37;
        a.puntuacion[2].regan[1] = true;
        a.puesta[2][3].bol = true;
        a.puesta[2][3].jugpues = 1;
        a.puesta[2][3].comb = 1;
        a.ligada[1][4] = 2;
        a.sels[5][1] = true;
        a.esc[1][1] = true;
        // Saves under the Root prefix after setting one field of each kind, then changes them all,
        // so carga has to restore each one.
        a.graba("Root");
        Activity1.tcarta mano0 = a.cartasjug[0][2], descarte = a.cardes;
        int ncarta = a.ncarta;
        mano(a, 0, 1, 1, 1, 2, 1, 3, 1, 4, 2, 1, 2, 2, 2, 3);
        a.npunts = 0;
        a.puntuacion[1].punts[1] = 0;
        a.puesta[2][3].bol = false;
        a.ligada[1][4] = 0;
        a.sels[5][1] = false;
        a.carga("Root");
        assertEquals(ncarta, a.ncarta);
        assertEquals(2, a.npunts);
        assertEquals(37, a.puntuacion[1].punts[1]);
        assertTrue(a.puntuacion[2].regan[1]);
        assertTrue(a.puesta[2][3].bol);
        assertEquals(1, a.puesta[2][3].jugpues);
        assertEquals(1, a.puesta[2][3].comb);
        assertEquals(2, a.ligada[1][4]);
        assertTrue(a.sels[5][1]);
        assertTrue(a.esc[1][1]);
        assertEquals(mano0.valor * 10 + mano0.palo, a.cartasjug[0][2].valor * 10 + a.cartasjug[0][2].palo);
        assertEquals(descarte.valor * 10 + descarte.palo, a.cardes.valor * 10 + a.cardes.palo);

        // Extra jokers lengthen the deck: all of it comes back, here and in a game resumed anew
        // from the menu (with no interrupted game pending).
        prefs().edit().putInt("Rootncartas", 0).commit();
        for (int[] reglas : new int[][] {{2, 1}, {3, 2}}) {
            a.pcomodines = reglas[0];
            a.nbars = reglas[1];
            a.baraja(a.nbars, 0);
            // The deck is pbaraja * nbars + pcomodines - 1 cards: pbaraja + 1 with two jokers and
            // one deck, and 2 * pbaraja + 2 with three jokers and two decks.
            int[] baraja = new int[a.pbaraja * a.nbars + a.pcomodines - 1];
            for (int i = 0; i < baraja.length; i++) baraja[i] = a.carta[i].valor * 10 + a.carta[i].palo;
            a.graba("");
            a.carga("");
            // An activity started with Cargar reads the same save, so both activities must show
            // the whole deck.
            Activity1 b = org.robolectric.Robolectric.buildActivity(Activity1.class,
                    new android.content.Intent().putExtra("Cargar", true)).setup().get();
            for (Activity1 x : new Activity1[] {a, b})
                for (int i = 0; i < baraja.length; i++) assertEquals(baraja[i], x.carta[i].valor * 10 + x.carta[i].palo);
        }
    }

    private static OnlineActivity.DataTurn turno() {
        OnlineActivity.DataTurn d = new OnlineActivity.DataTurn();
        d.njugs = 2;
        d.nbars = 1;
        d.npunts = 2;
        d.hjug = 1;
        d.car2 = 4;
        d.cerrado = true;
        d.reeng = true;
        d.mens = "Echa una carta";
        // One value of each kind of field, including the last card (index 39) and nested hand,
        // score and lay-down entries.
        d.carta[39].valor = 12;
        d.carta[39].palo = 3;
        d.cartasjug[1][6].valor = 7;
        d.puntuacion[1].punts[1] = 42;
        d.puntuacion[0].chinchon[1] = true;
        d.puesta[1][2].bol = true;
        d.vmarc[1] = true;
        d.cardes.valor = 5;
        d.antcardes.palo = 2;
        return d;
    }

    private static void igual(OnlineActivity.DataTurn e) {
        assertEquals(2, e.njugs);
        assertEquals(2, e.npunts);
        assertEquals(1, e.hjug);
        assertEquals(4, e.car2);
        assertTrue(e.cerrado && e.reeng);
        assertEquals("Echa una carta", e.mens);
        assertEquals(12, e.carta[39].valor);
        assertEquals(3, e.carta[39].palo);
        assertEquals(7, e.cartasjug[1][6].valor);
        assertEquals(42, e.puntuacion[1].punts[1]);
        assertTrue(e.puntuacion[0].chinchon[1]);
        assertTrue(e.puesta[1][2].bol);
        assertTrue(e.vmarc[1]);
        assertEquals(5, e.cardes.valor);
        assertEquals(2, e.antcardes.palo);
        // vonline is 3001 after the round trip, though turno never sets it.
        assertEquals(3001, e.vonline);
    }

    @Test
    public void datosDelTurno() throws Exception {
        byte[] datos = turno().persist();
        igual(OnlineActivity.DataTurn.unpersist(datos));

        // The older layout: UTF-8 with every flag stored as a number.
        JSONObject json = new JSONObject(new String(datos, Charset.forName("UTF-16")));
        for (java.util.Iterator<String> k = json.keys(); k.hasNext(); ) {
            String clave = k.next();
            if (json.get(clave) instanceof Boolean) json.put(clave, json.getBoolean(clave) ? 1 : 0);
        }
        igual(OnlineActivity.DataTurn.unpersist(json.toString().getBytes("UTF-8")));

        // A null input, or njugs, nbars, npunts or car2 out of range, gives an empty turn (njugs
        // 0, carta[39] value 0).
        assertEquals(0, OnlineActivity.DataTurn.unpersist(null).njugs);
        String[][] fuera = {{"njugs", "5"}, {"nbars", "3"}, {"npunts", "52"}, {"car2", "8"}, {"car2", "-2"}};
        for (String[] f : fuera) {
            JSONObject malo = new JSONObject(new String(datos, Charset.forName("UTF-16")));
            malo.put(f[0], Integer.parseInt(f[1]));
            OnlineActivity.DataTurn rechazado = OnlineActivity.DataTurn.unpersist(malo.toString().getBytes(Charset.forName("UTF-16")));
            assertEquals(f[0], 0, rechazado.njugs);
            assertEquals(f[0], 0, rechazado.carta[39].valor);
        }
        OnlineActivity.DataTurn sinCarta = turno();
        sinCarta.car2 = -1;
        // car2 -1 survives the round trip, while -2 is rejected.
        assertEquals(-1, OnlineActivity.DataTurn.unpersist(sinCarta.persist()).car2);
    }
}
