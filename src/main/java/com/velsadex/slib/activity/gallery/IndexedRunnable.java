/*
 * Lets one Runnable class carry three different SGalleryActivity tasks so they can be posted or
 * scheduled; the index chosen at construction decides which runs.
 */
package com.velsadex.slib.activity.gallery;

/**
 * Runnable that dispatches to a gallery activity task chosen by index.
 */
public final class IndexedRunnable implements Runnable {
    public final int index;
    public final SGalleryActivity activity;

    public IndexedRunnable(final SGalleryActivity activity, final int index) {
        this.index = index;
        this.activity = activity;
    }

    @Override
    public final void run() {
        // Index 0 refreshes, 1 updates, and any other value finishes loading.
        switch (this.index) {
            case 0:
                SGalleryActivity.refreshViews(this.activity);
                break;
            case 1:
                SGalleryActivity.updateViews(this.activity);
                break;
            default:
                SGalleryActivity.finishLoading(this.activity);
                break;
        }
    }
}
