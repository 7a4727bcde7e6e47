/*
 * Fragment base that inflates the layout passed to its constructor and maps lifecycle stages to
 * hooks: init() once the view exists, start() on every start and update() on every resume. Its
 * helpers pass finish and startActivity on to the host activity, which must be an SActivityBase.
 */
package com.velsadex.slib.core;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.velsadex.slib.activity.SActivityBase;

public abstract class SFragment extends Fragment {
    private static final boolean DEBUG = false;
    private final static String TAG = "SFragment";

    protected abstract void init();

    public void start() {
        //do nothing;
    }

    public abstract void update();

    /**
     * Lets outside callers refresh without a crash before onViewCreated or after the view is
     * destroyed, when getView() is null.
     */
    public void safeUpdate() { if (getView() != null) update(); }

    public void onRelease() {
        log("onRelease");
    }

    private static void log(String msg) {
        if (DEBUG)
            Log.i(TAG, msg);
    }

    public SFragment(int layoutId) {
        super(layoutId);
    }

    /**
     * Returns null when the view has not been created yet or has been destroyed.
     */
    public<T extends View> T findViewById(int id) {
        View view = this.getView();
        if(view!=null){
            return view.findViewById(id);
        }
        return null;
    }

    public void finish() {
        // The cast throws ClassCastException if the host is not an SActivityBase.
        SActivityBase host = (SActivityBase) getHost();
        if (host != null)
            host.finish();
    }

    public void startActivity(Intent intent) {
        if (intent == null)
            return;
        SActivityBase host = (SActivityBase) getHost();
        if (host != null)
            host.startActivity(intent);
    }

    public boolean onBackPressed() {
        return false;
    }

    @CallSuper
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedBundle) {
        log("onViewCreated");
        super.onViewCreated(view, savedBundle);
        // init() runs after super so the view is already attached to the fragment and findViewById
        // can find it.
        init();
    }

    @CallSuper
    public void onStart(){
        log("onStart");
        super.onStart();
        start();
    }

    @CallSuper
    public void onResume () {
        log("onResume");
        super.onResume();
        // update() runs on every resume, including the first, so subclasses refresh their views
        // each time the fragment returns.
        update();
    }

    @CallSuper
    public void onPause () {
        log("onPause");
        super.onPause();
    }
}
