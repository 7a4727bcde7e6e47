package com.velsadex.slib.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.velsadex.slib.R;
import com.velsadex.slib.android.SShare;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * A screen that shows some content as an image and shares it. The subclass's layout goes above a
 * footer line. Once the screen has started, load, update and updateInfo run in turn; each passes
 * on through its callback, and the share button works once the last one is done. Sharing draws
 * the content and footer into a bitmap, writes it under the cache dir and hands it to other apps
 * through the FileProvider.
 */
public abstract class SShareActivityBase extends SActivityBase {
    private static final String TAG = "SShareActivityBase";
    private static final boolean DEBUG = false;

    private static final String SHARE_DIR = "share";
    private static final String SHARE_FILE = "share.png";

    public interface LoadCallback {
        void loadDone();
    }

    public interface UpdateCallback {
        void updateDone();
    }

    public interface UpdateInfoCallback {
        void doUpdate(String info);
    }

    private boolean mFlowStarted = false;

    protected abstract int getLayoutRes();

    /**
     * Hides what must not appear in the image (navigation arrows and the like).
     */
    protected abstract void hideBeforeShare();

    protected abstract void showAfterShare();

    /**
     * Computes the footer text and hands it to callback.doUpdate.
     */
    protected abstract void updateInfo(UpdateInfoCallback callback);

    public static void startActivityForResult(SActivityBase from, Intent intent) {
        from.startActivityForResult(intent, (SResultCallback) null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        passwordProtectLayResId = R.id.slib_sha_lay_password_protect;
        overrideOpenTransition(R.anim.anim_activity_in_from_right, R.anim.anim_activity_out_to_left);
        setContentView(R.layout.slib_share_activity, R.id.slib_sha_main_view);
        getLayoutInflater().inflate(getLayoutRes(), (ViewGroup) findViewById(R.id.slib_sha_lay_content), true);

        setupBackButton(R.id.slib_sha_iv_back);

        findViewById(R.id.slib_sha_tv_share).setOnClickListener(v -> share());
    }

    /**
     * The flow starts here, not in onCreate, so that a subclass has read its extras first. It
     * runs once, not again when the screen comes back from the share chooser.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (mFlowStarted)
            return;
        mFlowStarted = true;
        load(() -> update(() -> findViewById(R.id.slib_sha_tv_share).setEnabled(true)));
    }

    @Override
    protected void onPause() {
        super.onPause();
        overrideCloseTransition(R.anim.anim_activity_stay_put, R.anim.anim_activity_out_to_left);
    }

    /**
     * Loads what the content needs. A subclass that loads asynchronously calls loadDone at the
     * end; one that never calls it leaves the share button disabled.
     */
    protected void load(LoadCallback callback) {
        callback.loadDone();
    }

    /**
     * A subclass fills its views first and then calls this, which sets the footer.
     */
    protected void update(UpdateCallback callback) {
        updateInfo(info -> {
            ((TextView) findViewById(R.id.slib_sha_tv_info)).setText(info);
            callback.updateDone();
        });
    }

    private void share() {
        View capture = findViewById(R.id.slib_sha_lay_capture);
        hideBeforeShare();
        Bitmap bitmap = Bitmap.createBitmap(capture.getWidth(), capture.getHeight(), Bitmap.Config.ARGB_8888);
        capture.draw(new Canvas(bitmap));
        showAfterShare();

        File dir = new File(getCacheDir(), SHARE_DIR);
        dir.mkdirs();
        File file = new File(dir, SHARE_FILE);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            log("Exception: " + e.getMessage());
            Toast.makeText(this, R.string.slib_svc_share_failed, Toast.LENGTH_SHORT).show();
            return;
        } finally {
            bitmap.recycle();
        }

        // The authority is the one the manifest gives the app's FileProvider.
        Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file);
        new SShare(this).shareImage(getString(R.string.slib_svc_share), uri);
    }

    private static void log(String msg) {
        if (DEBUG)
            Log.d(TAG, msg);
    }
}
