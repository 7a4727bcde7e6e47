/*
 * Forwards each new media info value to the activity or fragment given as source, chosen by kind,
 * so one observer class serves the gallery activity, the clip fragment and the review fragment.
 */
package com.velsadex.slib.activity.gallery;

import androidx.lifecycle.b0_2;

/**
 * Forwards media info changes to the gallery screen selected by kind.
 */
public final class SwitchingObserver implements b0_2 {
    public final int kind;
    public final Object source;

    public SwitchingObserver(final int kind, final Object source) {
        this.kind = kind;
        this.source = source;
    }

    @Override
    public final void a(Object value) {
        // Kind 0 expects an SGalleryActivity source and 1 an SGalleryClipFragment; 2 and any other
        // kind expect an SGalleryReviewFragment, and the value is always cast to SMediaInfo.
        switch (this.kind) {
            case 0:
                SGalleryActivity.onMediaInfoChanged((SGalleryActivity) this.source, (com.velsadex.slib.info.SMediaInfo) value);
                break;
            case 1:
                SGalleryClipFragment.onMediaInfoChanged((SGalleryClipFragment) this.source, (com.velsadex.slib.info.SMediaInfo) value);
                break;
            default:
                SGalleryReviewFragment.onMediaInfoChanged((SGalleryReviewFragment) this.source, (com.velsadex.slib.info.SMediaInfo) value);
                break;
        }
    }
}
