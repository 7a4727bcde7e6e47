package com.velsadex.slib.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An image button: it dims while pressed. Setting a null click listener makes it ignore taps.
 */
public class SImageButton extends ImageView {
    private static final float PRESSED_ALPHA = 0.6f;

    public SImageButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SImageButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        super.setOnClickListener(l);
        // View keeps itself clickable after a null listener; the button must not.
        setClickable(l != null);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        setAlpha(isPressed() ? PRESSED_ALPHA : 1f);
    }
}
