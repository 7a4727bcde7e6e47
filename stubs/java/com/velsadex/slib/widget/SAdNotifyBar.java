package com.velsadex.slib.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for the ad network's banner bar on the main screen. There is no ad network in this
 * build, so the bar stays hidden.
 */
public class SAdNotifyBar extends View {

    public SAdNotifyBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SAdNotifyBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setVisibility(GONE);
    }
}
