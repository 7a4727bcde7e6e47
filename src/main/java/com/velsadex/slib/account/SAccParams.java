package com.velsadex.slib.account;

import android.app.Activity;

import com.google.gson.Gson;
import com.velsadex.slib.info.SConfigsBase;

/**
 * Settings that follow the user's account from device to device. load() reads them from the local
 * settings and save() writes them back; a subclass adds the app's own. They travel as the Gson
 * json of the whole object, so fields stay plain.
 */
public abstract class SAccParams {
    /**
     * The reminder switch.
     */
    public boolean notificationOn = true;

    protected SAccParams() {}

    /**
     * Returns null when params is not valid json of the subclass.
     */
    protected abstract SAccParams decode(String params);

    protected void load() {
        notificationOn = SConfigsBase.isNotificationOn();
    }

    protected void save() {
        SConfigsBase.setNotificationOn(notificationOn);
    }

    /**
     * Sends the current settings to the account; without a signed-in account nothing is sent.
     */
    public void upload() {
        if (!SUsrAcc.current().isSignedIn())
            return;
        load();
        SLogin.uploadParams(new Gson().toJson(this));
    }

    /**
     * The account's settings arrived from the sign-in service: they replace the local ones.
     */
    public void onUpdated(Activity activity, String params) {
        if (params == null)
            return;
        SAccParams decoded = decode(params);
        if (decoded == null)
            return;
        decoded.save();
        load();
    }
}
