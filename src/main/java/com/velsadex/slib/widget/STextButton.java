/*
 * Fades the text button to 60% opacity while it is pressed and back to full opacity otherwise, by
 * reacting to every drawable state change.
 */
package com.velsadex.slib.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A text button: it dims while pressed. A disabled button takes no clicks.
 */
public class STextButton extends TextView {
    private static final float PRESSED_ALPHA = 0.6f;

    public STextButton(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public STextButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // Runs after the superclass call, on every state change, so a release or a cancelled press
        // also restores alpha 1.
        setAlpha(isPressed() ? PRESSED_ALPHA : 1f);
    }
}
