/*
 * Follows help from the main menu into a demo game. The menu row starts Ayuda under request 101,
 * the pages are flipped to the last one, and the demo button's result is handed back to the menu.
 * The intent the menu starts next is then run as a game. The rest checks the help item from inside
 * games, and that back closes help with RESULT_CANCELED.
 */
package com.game.chinchon;

import static com.game.chinchon.Juego.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class AyudaTest {
    /**
     * Depth-first search of the view tree for a TextView showing exactly texto; it returns true at
     * the first match.
     */
    private static boolean muestra(View v, String texto) {
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(texto)) return true;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) if (muestra(((ViewGroup) v).getChildAt(i), texto)) return true;
        return false;
    }

    @Test
    public void ayudaYDemostracion() {
        MainActivity menu = Robolectric.buildActivity(MainActivity.class).setup().get();
        menu.findViewById(R.id.RelativeLayout6).performClick();
        ShadowActivity.IntentForResult pedido = shadowOf(menu).getNextStartedActivityForResult();
        assertEquals(101, pedido.requestCode);
        ActivityController<Ayuda> c = Robolectric.buildActivity(Ayuda.class, pedido.intent).setup();
        Ayuda ayuda = c.get();
        ViewPager paginas = (ViewPager) ayuda.findViewById(R.id.pager);
        assertTrue(muestra(paginas, "El chinchón"));
        // Selects pages 1 to 5 in turn and runs the looper each time, so that the pager builds
        // each page before the last page's text is sought.
        for (int i = 1; i <= 5; i++) {
            paginas.setCurrentItem(i);
            idle(0);
        }
        assertTrue(muestra(paginas, "Fin de la partida"));
        ayuda.findViewById(R.id.demo).performClick();
        assertTrue(ayuda.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(ayuda).getResultCode());
        Intent respuesta = shadowOf(ayuda).getResultIntent();
        assertTrue(respuesta.getBooleanExtra("demo", false));

        // Handing the captured result back to the menu under the same request makes the menu start
        // a game whose intent carries "Demo" true.
        shadowOf(menu).receiveResult(pedido.intent, Activity.RESULT_OK, respuesta);
        Intent demo = shadowOf(menu).getNextStartedActivity();
        assertTrue(demo.getBooleanExtra("Demo", false));
        Activity1 partida = Robolectric.buildActivity(Activity1.class, demo).setup().get();
        assertTrue(partida.demostracion);
        // The demo game plays at vel 1500.
        assertEquals(1500, partida.vel);

        // The game's menu opens help too, except in the demo; back just closes it.
        olvidaIniciadas(partida);
        shadowOf(partida).clickMenuItem(R.id.ayuda);
        assertNull(shadowOf(partida).getNextStartedActivityForResult());
        Activity1 juego = partida(2);
        shadowOf(juego).clickMenuItem(R.id.ayuda);
        assertEquals(Ayuda.class.getName(), shadowOf(juego).getNextStartedActivityForResult().intent.getComponent().getClassName());
        // Built without the menu's intent and with no result set, help still finishes on back with
        // RESULT_CANCELED.
        Ayuda otra = Robolectric.buildActivity(Ayuda.class).setup().get();
        otra.onBackPressed();
        assertTrue(otra.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(otra).getResultCode());
    }
}
