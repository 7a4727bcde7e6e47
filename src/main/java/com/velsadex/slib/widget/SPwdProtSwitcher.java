package com.velsadex.slib.widget;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.InputType;
import android.util.AttributeSet;

import com.velsadex.slib.R;
import com.velsadex.slib.activity.SActivityBase;
import com.velsadex.slib.activity.STextInputActivity;

/**
 * The switch of the app lock. Side B means a password is stored. Turning it on asks for a new
 * password (an empty one keeps the lock off); turning it off asks for confirmation first. The
 * password sits in the preferences "slib_pwd_prot" under "pwd", where the lock screen of
 * SActivityBase reads it; empty or absent means no lock.
 */
public class SPwdProtSwitcher extends SImageSwitcher {
    private static final String PREFS_NAME = "slib_pwd_prot";
    private static final String KEY_PWD = "pwd";

    private SActivityBase mHost;
    private OnSideChangedListener mOnChanged;
    private SPromptWindow mPromptWindow;

    public SPwdProtSwitcher(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SPwdProtSwitcher(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOnSideChangedListener(new PwdProtSwitcherListener(this));
    }

    /**
     * host opens the password screen and the confirmation; onChanged (may be null) hears the new
     * side each time the stored setting has changed.
     */
    public void setHost(SActivityBase host, OnSideChangedListener onChanged) {
        mHost = host;
        mOnChanged = onChanged;
    }

    /**
     * Shows the stored setting.
     */
    public void update() {
        if (getPassword(getContext()).isEmpty()) {
            setToSideA();
        } else {
            setToSideB();
        }
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The stored password; "" when the lock is off.
     */
    public static String getPassword(Context context) {
        return prefs(context).getString(KEY_PWD, "");
    }

    private void setPassword(String pwd) {
        prefs(getContext()).edit().putString(KEY_PWD, pwd).apply();
        update();
        if (mOnChanged != null) {
            mOnChanged.sideChanged(pwd.isEmpty());
        }
    }

    public static void onSideChanged(SPwdProtSwitcher sw, boolean isSideA) {
        if (sw.mHost == null) {
            sw.update();
            return;
        }
        if (!isSideA) {
            String title = sw.getContext().getString(R.string.slib_wv_pwd_set_title);
            String hint = sw.getContext().getString(R.string.slib_wv_pwd_hint);
            STextInputActivity.startActivityForResult(sw.mHost, title, "", hint,
                    InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD,
                    new PwdProtSwitcherListener(sw));
        } else {
            if (sw.mPromptWindow == null) {
                sw.mPromptWindow = new SPromptWindow(sw.mHost);
            }
            sw.mPromptWindow.setupButtons(sw.mHost.getString(R.string.slib_ok), 1,
                    sw.mHost.getString(R.string.slib_cancel), 1);
            sw.mPromptWindow.setOnWindowClosed(new PwdProtSwitcherListener(sw));
            sw.mPromptWindow.open(0, sw.mHost.getString(R.string.slib_wv_pwd_off_question), null);
        }
    }

    /**
     * Result of the password screen: 1 with a non-empty text stores it as the password. Anything
     * else leaves the setting as it was.
     */
    public static void onPwdSetResult(SPwdProtSwitcher sw, int resultCode, Intent data) {
        String pwd = null;
        if (resultCode == 1 && data != null) {
            pwd = data.getStringExtra(STextInputActivity.EXTRA_TEXT_INPUT_RESULT);
        }
        if (pwd != null && !pwd.isEmpty()) {
            sw.setPassword(pwd);
        } else {
            sw.update();
        }
    }

    /**
     * The confirmation closed: OK (1) removes the password, anything else keeps it.
     */
    public static void onWindowClosed(SPwdProtSwitcher sw, int which) {
        if (which == 1) {
            sw.setPassword("");
        } else {
            sw.update();
        }
    }
}
