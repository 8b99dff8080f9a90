/*
 * Prints the visible texts of the launched main screen, title first, after the looper has run once
 * so that work posted at start-up is done. print walks the view tree depth first and skips a
 * hidden view together with all its children. Empty texts are not printed.
 */
package com.game.chinchon;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the launcher in its host, Robolectric, and prints the texts the main screen shows. Run
 * it with the command in README.md; it is not part of the test suite.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreen {
    @Test
    public void start() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // idle runs what is due now without moving the looper's clock.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("== " + main.getTitle());
        print(main.getWindow().getDecorView());
    }

    private static void print(View v) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0)
            System.out.println(((TextView) v).getText());
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) print(((ViewGroup) v).getChildAt(i));
    }
}
