package com.velsadex.slib.opensdk;

import android.app.Activity;
import android.os.Bundle;

/**
 * Stand-in for the WeChat open SDK's callback screens (the app's wxapi activities). The SDK is
 * not part of this build, so there is nothing to hand on: the screen closes at once.
 */
public class SWxEntryActivityBase extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
