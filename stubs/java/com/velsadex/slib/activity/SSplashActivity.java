package com.velsadex.slib.activity;

import android.os.Bundle;

/**
 * Stand-in for the ad network's splash-ad screen. There is no ad network in this build: the
 * screen closes at once and nothing opens it.
 */
public class SSplashActivity extends SActivityBase {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
