/*
 * Checks the two settings screens against the shared preferences. Each test seeds the preferences,
 * builds the screen so that it shows them, changes its controls, then pauses it so that the screen
 * writes them back. It finally shows that a game started afterwards picks up what was stored.
 * Preferences persist for the whole test method, and pause is the point where values are saved, so
 * the order of the steps matters.
 */
package com.game.chinchon;

import static com.game.chinchon.Juego.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Options (opciones1) and rules (personalizar): shown from the preferences, written back. */
@RunWith(RobolectricTestRunner.class)
public class AjustesTest {
    /**
     * Id of the checked radio button in the group, or -1 when none is checked.
     */
    private static int marcado(Activity a, int grupo) {
        return ((RadioGroup) a.findViewById(grupo)).getCheckedRadioButtonId();
    }

    @Test
    public void opciones() {
        // Seeds every option the screen reads; vel 700 should come back as the text "700", and the
        // other values decide which radio buttons are checked below.
        prefs().edit().putInt("vel", 700).putString("TCarta", "80").putString("CartasHD", "HD").putInt("mosncartas", 2)
                .putInt("Seleccion", 2).putBoolean("mospar", false).putBoolean("sonido", false).putInt("ctapete", 4)
                .putInt("cdorso", 6).putString("opcnombre0", "Ana").putBoolean("PSentidoreloj", false).commit();
        ActivityController<opciones1> c = Robolectric.buildActivity(opciones1.class).setup();
        opciones1 o = c.get();
        assertEquals("700", texto(o, R.id.editText1));
        assertEquals(R.id.radio2, marcado(o, R.id.radioGroup1));
        assertEquals("80", texto(o, R.id.ET_TCarta));
        // The size field is shown while radio2 of the first group is checked; clicking radio0
        // hides it below.
        assertEquals(View.VISIBLE, o.findViewById(R.id.ET_TCarta).getVisibility());
        assertEquals(R.id.radio21, marcado(o, R.id.radioGroup2));
        assertEquals(R.id.radio32, marcado(o, R.id.radioGroup3));
        assertEquals(R.id.sradio1, marcado(o, R.id.sradioGroup));
        assertEquals(R.id.radio40, marcado(o, R.id.radioGroup4));
        assertFalse(((CheckBox) o.findViewById(R.id.cB_Sonido)).isChecked());
        assertEquals(R.id.radio64, marcado(o, R.id.radioGroup6));
        assertEquals(R.id.radio56, marcado(o, R.id.radioGroup5));
        assertEquals("Ana", texto(o, R.id.eT_n2));
        assertFalse(((CheckBox) o.findViewById(R.id.cB_psentidoreloj)).isChecked());

        o.findViewById(R.id.radio0).performClick();
        assertEquals(View.GONE, o.findViewById(R.id.ET_TCarta).getVisibility());
        // Selects radio2 again so that the size field counts, then enters values the screen does
        // not keep as typed: the size 250 and the non-numeric speed "rapido".
        o.findViewById(R.id.radio2).performClick();
        ((EditText) o.findViewById(R.id.ET_TCarta)).setText("250");
        ((EditText) o.findViewById(R.id.editText1)).setText("rapido");
        ((RadioGroup) o.findViewById(R.id.radioGroup2)).check(R.id.radio22);
        ((RadioGroup) o.findViewById(R.id.radioGroup4)).check(R.id.radio42);
        ((CheckBox) o.findViewById(R.id.cB_animacion)).setChecked(false);
        ((EditText) o.findViewById(R.id.eT_n1)).setText("Un nombre muy largo");
        ((RadioGroup) o.findViewById(R.id.radioGroup6)).check(R.id.radio61);
        // Pausing is what writes the controls back to the preferences; every check below reads
        // what was stored at this point.
        c.pause();
        // The speed "rapido" is not a number, so the stored 700 is left as it was.
        assertEquals(700, prefs().getInt("vel", 0));
        // The size 250 is not kept; "100" is stored instead.
        assertEquals("100", prefs().getString("TCarta", ""));
        assertEquals("LD", prefs().getString("CartasHD", ""));
        assertEquals(2, prefs().getInt("tmospar", 0));
        assertFalse(prefs().getBoolean("animacion", true));
        // The long name is cut to its first 14 characters: "Un nombre muy " is 2 + 1 + 6 + 1 + 3 +
        // 1 = 14.
        assertEquals("Un nombre muy ", prefs().getString("opcnombres0", ""));
        assertEquals(1, prefs().getInt("ctapete", 0));
        // cdorso and Seleccion were not touched, so they keep their seeded 6 and 2.
        assertEquals(6, prefs().getInt("cdorso", 0));
        assertEquals(2, prefs().getInt("Seleccion", 0));

        c.resume();
        o.findViewById(R.id.opersonalizar).performClick();
        // Once resumed, the screen's rules button opens personalizar.
        assertEquals(personalizar.class.getName(), shadowOf(o).getNextStartedActivity().getComponent().getClassName());

        // From a game, options restart it as a new game once they are closed.
        Activity1 a = partida(2);
        shadowOf(a).clickMenuItem(R.id.opciones);
        org.robolectric.shadows.ShadowActivity.IntentForResult pedido = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(opciones1.class.getName(), pedido.intent.getComponent().getClassName());
        shadowOf(a).receiveResult(pedido.intent, Activity.RESULT_CANCELED, null);
        Intent nueva = shadowOf(a).getNextStartedActivity();
        assertEquals(Activity1.class.getName(), nueva.getComponent().getClassName());
        assertFalse(nueva.getBooleanExtra("Cargar", true));
        assertTrue(a.isFinishing());
    }

    @Test
    public void reglas() {
        // Seeds every rule the screen reads; Pbaraja 40 should check pradio0, and Preenganches 7
        // and Pvcierre 4 fill the two text fields.
        prefs().edit().putInt("Pbaraja", 40).putInt("Pfiguras", 1).putInt("Pcomodines", 2).putInt("Preenganches", 7)
                .putBoolean("Pdescu", false).putInt("Pccierre", 0).putInt("Pvcierre", 4).putInt("Ppuntos", 70).commit();
        ActivityController<personalizar> c = Robolectric.buildActivity(personalizar.class).setup();
        personalizar p = c.get();
        assertEquals(R.id.pradio0, marcado(p, R.id.pradioGroup1));
        assertEquals(R.id.pradio111, marcado(p, R.id.pradioGroup11));
        assertEquals(R.id.pradio122, marcado(p, R.id.pradioGroup12));
        assertEquals(R.id.pradio131, marcado(p, R.id.pradioGroup13));
        assertEquals("7", texto(p, R.id.ET_Reenganches));
        assertEquals(R.id.pradio140, marcado(p, R.id.pradioGroup14));
        assertEquals(R.id.pradio151, marcado(p, R.id.pradioGroup15));
        assertEquals(R.id.pradio41, marcado(p, R.id.pradioGroup4));
        assertFalse(((CheckBox) p.findViewById(R.id.cB_pdescu)).isChecked());
        assertEquals("4", texto(p, R.id.ET_TValor));

        // The 48-card deck cannot count figures by their number.
        ((RadioGroup) p.findViewById(R.id.pradioGroup11)).check(R.id.pradio110);
        // Switching to the 48-card deck (pradio1) moves the figures group from pradio110 back to
        // pradio111 and disables its first choice, so Pfiguras is stored as 1.
        p.findViewById(R.id.pradio1).performClick();
        assertEquals(R.id.pradio111, marcado(p, R.id.pradioGroup11));
        assertFalse(((RadioGroup) p.findViewById(R.id.pradioGroup11)).getChildAt(0).isEnabled());
        ((EditText) p.findViewById(R.id.ET_Reenganches)).setText("150");
        ((EditText) p.findViewById(R.id.ET_TValor)).setText("7");
        ((RadioGroup) p.findViewById(R.id.pradioGroup2)).check(R.id.pradio21);
        // On this pause, 150 rejoins are stored as 99, a closing value of 7 is stored as 5, and
        // pradio21 stores Pbarajas2 as 2.
        c.pause();
        assertEquals(48, prefs().getInt("Pbaraja", 0));
        assertEquals(1, prefs().getInt("Pfiguras", 0));
        assertEquals(99, prefs().getInt("Preenganches", 0));
        assertEquals(5, prefs().getInt("Pvcierre", 0));
        assertEquals(2, prefs().getInt("Pbarajas2", 0));
        ((EditText) p.findViewById(R.id.ET_TValor)).setText("1");
        // pradio132 hides the rejoin field, and the following resume and pause store -1 for
        // Preenganches and 3 for the closing value of 1.
        p.findViewById(R.id.pradio132).performClick();
        assertEquals(View.GONE, p.findViewById(R.id.ET_Reenganches).getVisibility());
        c.resume().pause();
        assertEquals(3, prefs().getInt("Pvcierre", 0));
        assertEquals(-1, prefs().getInt("Preenganches", 0));

        // A new game plays by the stored rules.
        Activity1 a = partida(2);
        assertEquals(48, a.pbaraja);
        assertEquals(2, a.nbars);
        assertEquals(2, a.pcomodines);
        assertEquals(-1, a.reeng);
        assertEquals(3, a.valcerr);
        assertEquals(70, a.valsalir);
        assertFalse(a.descu);
        assertEquals(0, a.pccierre);
        // The menu's rules button opens this screen.
        MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The main menu's rules row opens personalizar for a result.
        m.findViewById(R.id.mpersonalizar).performClick();
        assertEquals(personalizar.class.getName(), shadowOf(m).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }
}
