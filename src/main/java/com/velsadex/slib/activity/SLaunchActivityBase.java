package com.velsadex.slib.activity;

import android.content.Intent;
import android.os.Bundle;

/**
 * Entry screen of the app: it opens the main activity that the subclass names and closes itself.
 */
public abstract class SLaunchActivityBase extends SActivityBase {

    public abstract Class<?> mainActivityClass();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivity(new Intent(this, mainActivityClass()));
        finish();
    }
}
