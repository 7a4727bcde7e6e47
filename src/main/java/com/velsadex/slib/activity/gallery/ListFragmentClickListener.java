/*
 * Routes clicks on the list fragment's folder controls and mask to static handlers in
 * SGalleryListFragment, chosen by the index fixed at construction.
 */
package com.velsadex.slib.activity.gallery;

import android.view.View;

/**
 * Click listener that dispatches to a list fragment handler chosen by index.
 */
public final class ListFragmentClickListener implements View.OnClickListener {
    public final SGalleryListFragment fragment;
    public final int index;

    public ListFragmentClickListener(final SGalleryListFragment fragment, final int index) {
        this.index = index;
        this.fragment = fragment;
    }

    public final void onClick(final View view) {
        // Index 0 is the folder title, 1 the folder list and 2 the mask; any other value goes to
        // the folder bar.
        switch (this.index) {
            case 0:
                SGalleryListFragment.onFolderTitleClicked(this.fragment, view);
                break;
            case 1:
                SGalleryListFragment.onFolderListClicked(this.fragment, view);
                break;
            case 2:
                SGalleryListFragment.onMaskClicked(this.fragment, view);
                break;
            default:
                SGalleryListFragment.onFolderBarClicked(this.fragment, view);
                break;
        }
    }
}
