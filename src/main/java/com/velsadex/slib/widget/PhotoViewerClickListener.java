/*
 * Routes clicks in an SPhotoViewer fragment to its static handlers. Kind 0 goes to onBackClicked
 * and any other value to onDeleteClicked, and each receives the fragment from construction and the
 * clicked view.
 */
package com.velsadex.slib.widget;

import android.view.View;

public final class PhotoViewerClickListener implements View.OnClickListener {
    public final int kind;
    public final SPhotoViewer.SPhotoViewerFragment fragment;

    public PhotoViewerClickListener(SPhotoViewer.SPhotoViewerFragment fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                SPhotoViewer.SPhotoViewerFragment.onBackClicked(this.fragment, view);
                return;
            default:
                SPhotoViewer.SPhotoViewerFragment.onDeleteClicked(this.fragment, view);
                return;
        }
    }
}
