/*
 * Lets one View.OnClickListener class serve several gallery buttons: the index fixed at
 * construction picks which static handler receives the SGalleryActivity and the clicked view.
 */
package com.velsadex.slib.activity.gallery;

import android.view.View;

/**
 * Click listener that dispatches to a gallery handler chosen by index.
 */
public final class IndexedClickListener implements View.OnClickListener {
    public final SGalleryActivity activity;
    public final int index;

    public IndexedClickListener(final SGalleryActivity activity, final int index) {
        this.index = index;
        this.activity = activity;
    }

    public final void onClick(final View view) {
        // Indexes 0 to 4 map to fixed handlers; 5 and any other value fall to the review confirm
        // handler, which SGalleryReviewFragment wires with index 5.
        switch (this.index) {
            case 0:
                SGalleryActivity.onBackClicked(this.activity, view);
                break;
            case 1:
                SGalleryActivity.onTitleClicked(this.activity, view);
                break;
            case 2:
                SGalleryClipFragment.onBackClicked(this.activity, view);
                break;
            case 3:
                SGalleryListFragment.onBackClicked(this.activity, view);
                break;
            case 4:
                SGalleryListFragment.onCameraClicked(this.activity, view);
                break;
            default:
                SGalleryReviewFragment.onConfirmClicked(this.activity, view);
                break;
        }
    }
}
