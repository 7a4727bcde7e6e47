package com.velsadex.slib.widget;

/**
 * Told once when a window closes. which is 1 for OK and 0 for any other way of closing.
 */
public interface SOnWindowClosed {
    void onClosed(int which);
}
