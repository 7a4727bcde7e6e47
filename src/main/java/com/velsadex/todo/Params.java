/*
 * Lazily created singleton of account parameters that adds the guide flag. The flag is persisted
 * through Configs after the base class loads or saves its own fields. decode builds a separate
 * Params from JSON through Gson.
 */
package com.velsadex.todo;

import com.google.gson.Gson;
import com.velsadex.slib.account.SAccParams;

class Params extends SAccParams {
    private static final String TAG = "Params";
    private static final boolean DEBUG = false;

    boolean isGuideOn;

    private static Params sInstance;
    public static Params current() {
        if (null == sInstance)
            sInstance = new Params();
        return sInstance;
    }

    private Params() {}

    @Override
    protected SAccParams decode(String params) {
        try {
            Gson g = new Gson();
            return g.fromJson(params, Params.class);
        } catch (Exception e) {
            // Any parsing failure yields null instead of throwing.
            log("Exception: " + e.getMessage());
            return null;
        }
    }

    @Override
    protected void load() {
        super.load();

        isGuideOn = Configs.isGuideOn();
    }

    @Override
    protected void save() {
        super.save();

        Configs.setGuideOn(isGuideOn);
    }

    private static void log(String s) {
    }
}
