/*
 * Shares one click listener class between gallery folder items and the review preview image, with
 * the target cast according to the index.
 */
package com.velsadex.slib.activity.gallery;

import android.view.View;

/**
 * Click listener for a folder item or the review preview, chosen by index.
 */
public final class ItemClickListener implements View.OnClickListener {
    public final int index;
    public final Object target;

    public ItemClickListener(final int index, final Object target) {
        this.index = index;
        this.target = target;
    }

    public final void onClick(final View view) {
        // Index 0 expects an SGalleryFolderItem target; any other index expects an
        // SGalleryReviewFragment, as the review fragment passes with index 1.
        switch (this.index) {
            case 0:
                SGalleryFolderItem.onItemClicked((SGalleryFolderItem) this.target, view);
                break;
            default:
                SGalleryReviewFragment.onPreviewClicked((SGalleryReviewFragment) this.target, view);
                break;
        }
    }
}
