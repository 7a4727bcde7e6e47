/*
 * Subclasses SWxEntryActivityBase and overrides nothing, so every behaviour of this activity comes
 * from that base class.
 */
package com.velsadex.todo.wxapi;

import com.velsadex.slib.opensdk.SWxEntryActivityBase;

public class WXEntryActivity extends SWxEntryActivityBase {
    private static final String TAG = "WXEntryActivity";
    private static final boolean DEBUG = false;

    private static void log(String msg) {
    }
}
