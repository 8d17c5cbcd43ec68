/*
 * Adds no behaviour to AppCompatButton; its only constructor takes a Context and an AttributeSet,
 * the form layout inflation calls.
 */
package com.braravan.app.aptet.components.cuboidcirclebutton;

import android.content.Context;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

/**
 * The app's action button, used from layouts.
 */
public class CuboidButton extends AppCompatButton {
    public CuboidButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
