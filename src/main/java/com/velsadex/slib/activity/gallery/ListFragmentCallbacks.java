/*
 * Bridges two callbacks for an SGalleryListFragment, a folder item click and the media library
 * finishing its load, and forwards each to a static handler together with the fragment held here.
 */
package com.velsadex.slib.activity.gallery;

import com.velsadex.slib.media.SMediaLibrary;
import com.velsadex.slib.widget.medialib.SMediaLibView;

public final class ListFragmentCallbacks implements SGalleryFolderItem.EventHandler, SMediaLibView.OnLoadFinished {
    public final SGalleryListFragment fragment;

    public ListFragmentCallbacks(final SGalleryListFragment fragment) {
        this.fragment = fragment;
    }

    public final void onClick(final SGalleryFolderItem galleryFolderItem) {
        SGalleryListFragment.onFolderClicked(this.fragment, galleryFolderItem);
    }

    public final void onLoadFinished(final SMediaLibrary mediaLibrary) {
        SGalleryListFragment.onLibraryLoaded(this.fragment, mediaLibrary);
    }
}
