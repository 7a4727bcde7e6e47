/*
 * Routes a click on a clip fragment control to one of two static handlers in SGalleryClipFragment,
 * chosen by the index given at construction.
 */
package com.velsadex.slib.activity.gallery;

import android.view.View;

/**
 * Click listener that dispatches to a clip fragment handler chosen by index.
 */
public final class ClipFragmentClickListener implements View.OnClickListener {
    public final int index;
    public final SGalleryClipFragment fragment;

    public ClipFragmentClickListener(final SGalleryClipFragment fragment, final int index) {
        this.index = index;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(final View view) {
        // Index 0 rotates; any other value, not only 1, resets.
        switch (this.index) {
            case 0:
                SGalleryClipFragment.onRotateClicked(this.fragment, view);
                break;
            default:
                SGalleryClipFragment.onResetClicked(this.fragment, view);
                break;
        }
    }
}
