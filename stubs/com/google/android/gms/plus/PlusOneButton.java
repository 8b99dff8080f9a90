// Stand-in for Google Play services (plus), which no registry here serves: a plain button.
package com.google.android.gms.plus;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class PlusOneButton extends Button {
    public PlusOneButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setText("+1");
    }

    /**
     * Empty here, unlike Play services, where it ties the button to the URL and request code.
     */
    public void initialize(String url, int requestCode) {
    }
}
