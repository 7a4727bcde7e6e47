/*
 * Built the same way as WXEntryActivity: it subclasses SWxEntryActivityBase, overrides nothing,
 * and differs only in its TAG string.
 */
package com.velsadex.todo.wxapi;

import com.velsadex.slib.opensdk.SWxEntryActivityBase;

public class WXPayEntryActivity extends SWxEntryActivityBase {
    private static final String TAG = "WXPayEntryActivity";
    private static final boolean DEBUG = false;

    private static void log(String msg) {
    }
}
