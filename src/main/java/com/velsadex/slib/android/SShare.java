package com.velsadex.slib.android;

import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.velsadex.slib.utils.SNet;

/**
 * Hands text or an image to other apps through the system chooser.
 */
public class SShare {
    private final Context mContext;

    public SShare(Context context) {
        mContext = context;
    }

    public void share(String title, String content) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        intent.putExtra(Intent.EXTRA_TEXT, content);
        SNet.start(mContext, Intent.createChooser(intent, title));
    }

    /**
     * The uri must come from a content provider of this app (a FileProvider). The receiving app
     * gets read access to it through the clip data.
     */
    public void shareImage(String title, Uri uri) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/png");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.setClipData(ClipData.newRawUri(title, uri));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        SNet.start(mContext, Intent.createChooser(intent, title));
    }
}
