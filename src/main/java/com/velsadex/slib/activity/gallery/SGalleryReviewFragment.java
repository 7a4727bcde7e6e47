/*
 * Shows a preview of the media item held in the gallery activity's view model, with confirm and
 * cancel buttons. onStart gets the view model from the activity and observes its media info for
 * the view's lifetime; each change stores the item and calls update, which loads the uri into the
 * preview image and shows both buttons. Tapping the preview slides the buttons out and back in.
 * Confirm either opens the clip fragment or selects the current item, and cancel clears the media
 * info and the current position before closing.
 */
package com.velsadex.slib.activity.gallery;

import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.r_2;
import com.bumptech.glide.s;
import com.velsadex.slib.R;
import com.velsadex.slib.info.SMediaInfo;
import com.velsadex.slib.widget.SImageButton;
import com.velsadex.slib.widget.SSidePanelInterface;

import e2.h_2;

import l2.a_2;

public class SGalleryReviewFragment extends Fragment {
    private static final String TAG = "SGalleryReviewFragment";
    private static final boolean DEBUG = false;

    private SMediaInfo mMediaInfo;
    /**
     * True while both buttons are hidden; setupViews starts it true, and update or a second
     * preview tap sets it false.
     */
    private boolean mConfirmButtonHid;

    /**
     * Assigned in onStart; onCancelClicked dereferences it, so cancel relies on onStart having
     * run.
     */
    private SGalleryActivity.MediaInfoViewModel mViewModel;
    // One observer for every start: observing again with it while the view lives adds nothing.
    private final SwitchingObserver mObserver = new SwitchingObserver(2, this);

    private SImageButton mSibConfirm, mSibCancel;
    private ImageView mIvPhoto;

    /**
     * Reached through SwitchingObserver kind 2 whenever the observed media info changes.
     */
    public static void onMediaInfoChanged(final SGalleryReviewFragment fragment, final SMediaInfo mediaInfo) {
        fragment.mMediaInfo = mediaInfo;
        fragment.update();
    }

    private static void log(final String str) {
        if (DEBUG) Log.d(TAG, str);
    }

    private void update() {
        SGalleryActivity activity = (SGalleryActivity) getActivity();
        // Without an attached activity, the image and the buttons are left as they are.
        if (activity == null) return;

        Uri uri = null;
        if (mMediaInfo != null) uri = mMediaInfo.uri;

        log("uri: " + uri);
        // Loads the uri into mIvPhoto through the bumptech image library, with
        // R.drawable.xml_gal_preview_bg set on the request; uri stays null when no media info is
        // held.
        s requestManager = com.bumptech.glide.b_2.c(activity).c(activity);
        a_2 request = new r_2(requestManager.a, requestManager, Drawable.class, requestManager.b).y(uri);
        ((r_2) ((r_2) request.o(new h_2())).i(R.drawable.xml_gal_preview_bg)).w(mIvPhoto);

        // A new item always brings the buttons back, whatever the earlier toggle state.
        mConfirmButtonHid = false;
        mSibConfirm.show();
        mSibCancel.show();
    }

    public static void onConfirmClicked(final SGalleryActivity activity, final View view) {
        // Any clip shape other than -1 opens the clip fragment next; with -1 the current item is
        // selected and this fragment closes.
        if (activity.getClipShape() != -1) {
            activity.startFragment(SGalleryClipFragment.class);
        } else {
            activity.selectCurItem();
            activity.finishCurFragment();
        }
    }

    public static void onCancelClicked(final SGalleryReviewFragment fragment, final SGalleryActivity activity, final View view) {
        // Nulls the media info and resets the current position to -1 before closing.
        fragment.mViewModel.setMediaInfo(null);
        activity.setCurPos(-1);
        activity.finishCurFragment();
    }

    public static void onPreviewClicked(final SGalleryReviewFragment fragment, final View view) {
        // Each tap alternates: hiding slides confirm toward END and cancel toward START, and the
        // next tap shows both again.
        if (fragment.mConfirmButtonHid) {
            fragment.mConfirmButtonHid = false;
            fragment.mSibConfirm.show();
            fragment.mSibCancel.show();
        } else {
            fragment.mConfirmButtonHid = true;
            fragment.mSibConfirm.hide(SSidePanelInterface.HideDirection.END);
            fragment.mSibCancel.hide(SSidePanelInterface.HideDirection.START);
        }
    }

    private void setupViews(final View view) {
        SGalleryActivity activity = (SGalleryActivity) getActivity();
        if (activity == null) return;

        mSibConfirm = view.findViewById(R.id.sib_confirm);
        // Index 5 here, kind 1 on TaggedClickListener and index 1 on ItemClickListener select
        // confirm, cancel and onPreviewClicked in those shared listener classes.
        mSibConfirm.setOnClickListener(new IndexedClickListener(activity, 5));

        mSibCancel = view.findViewById(R.id.sib_cancel);
        mSibCancel.setOnClickListener(new TaggedClickListener(1, this, activity));

        mIvPhoto = view.findViewById(R.id.iv_img_preview);
        mIvPhoto.setOnClickListener(new ItemClickListener(1, this));

        // The buttons start hidden; onResume then calls update, which shows them.
        mConfirmButtonHid = true;
        mSibConfirm.hide(SSidePanelInterface.HideDirection.END);
        mSibCancel.hide(SSidePanelInterface.HideDirection.START);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.slib_fragment_gallery_review, container, false);

        setupViews(rootView);

        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads the preview each time the fragment resumes, not only when the media info
        // changes.
        update();
    }

    @Override
    public void onStart() {
        super.onStart();

        // The view model is scoped to the activity from requireActivity, which throws
        // IllegalStateException if the fragment is not attached.
        mViewModel = (SGalleryActivity.MediaInfoViewModel) new v.c(requireActivity())
                .s(SGalleryActivity.MediaInfoViewModel.class);
        mViewModel.getMediaInfoData().d(getViewLifecycleOwner(), mObserver);
    }

}
