/*
 * Security-center screen for the signed-in account, offering email binding, phone binding,
 * password change and account cancellation. Clicks arrive through SecurityCenterClickListener and
 * reach private handlers via static trampolines, while results from the cancellation screen and
 * the confirm prompt come back through SecurityCenterCallbacks. Every resume reloads the stored
 * account and refreshes the rows, closing the screen when no valid login remains. The result code
 * starts at 3 and becomes 9 once cancellation finishes or the prompt is confirmed.
 */
package com.velsadex.slib.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.velsadex.slib.R;
import com.velsadex.slib.activity.SActivityBase;
import com.velsadex.slib.activity.SResultCallback;
import com.velsadex.slib.info.SUserAcc;
import com.velsadex.slib.utils.SScreen;
import com.velsadex.slib.widget.SPromptWindow;

public class SSecurityCenterActivity extends SActivityBase {
    private final static String TAG = "SSecurityCenterActivity";
    private final static boolean DEBUG = false;

    private static void log(String msg) {
    }

    private final SUserAcc mUserAcc = new SUserAcc();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate so the inherited field already holds this layout id while
        // the base class's onCreate runs.
        passwordProtectLayResId = R.id.slib_secc_lay_password_protect;
        super.onCreate(savedInstanceState);

        setContentView(R.layout.slib_activity_security_center);
        SScreen.setStatusBarLightTheme(this, false);

        // The bind-phone row and its divider are hidden on every create, and update never shows
        // them again.
        findViewById(R.id.slib_secc_lay_bind_phone).setVisibility(View.GONE);
        findViewById(R.id.slib_secc_lay_bind_phone_line).setVisibility(View.GONE);

        findViewById(R.id.slib_secc_sib_back).setOnClickListener(new SecurityCenterClickListener(this, SecurityCenterClickListener.BACK));

        findViewById(R.id.slib_secc_lay_bind_email).setOnClickListener(new SecurityCenterClickListener(this, SecurityCenterClickListener.BIND_EMAIL));

        findViewById(R.id.slib_secc_lay_bind_phone).setOnClickListener(new SecurityCenterClickListener(this, SecurityCenterClickListener.BIND_PHONE));

        findViewById(R.id.slib_secc_lay_modify_passwd).setOnClickListener(new SecurityCenterClickListener(this, SecurityCenterClickListener.MODIFY_PASSWD));

        findViewById(R.id.slib_secc_lay_cancellation).setOnClickListener(new SecurityCenterClickListener(this, SecurityCenterClickListener.CANCELLATION));

        // Result the caller gets if the user simply backs out; the cancellation and prompt paths
        // replace it with 9.
        setResult(3);
    }

    @Override
    public void onResume() {
        log("onResume");
        super.onResume();

        // Runs on every resume, so the bar areas and account rows are redone each time the screen
        // returns, such as after the email or password screens close.
        setupSystemBars(this, R.id.slib_secc_lay_status_bar, R.id.slib_secc_lay_navigation_bar);

        update();
    }

    @Override
    public void onPause() {
        log("onPause");
        super.onPause();

        // Plays the exit animation on pause, pairing with the entry animation set in
        // startActivityForResult.
        overridePendingTransition(R.anim.anim_activity_stay_put, R.anim.anim_activity_out_to_left);
    }

    private void update() {
        mUserAcc.load();
        // An id of zero or below, or a null or empty token, means no signed-in account, so the
        // screen closes before touching any rows.
        if (mUserAcc.id <= 0 || mUserAcc.token == null || mUserAcc.token.isEmpty()) {
            finish();
            return;
        }

        ((TextView) findViewById(R.id.slib_secc_tv_bind_email_note)).setText(getString((mUserAcc.email == null || mUserAcc.email.isEmpty()) ? R.string.slib_login_bind_email_empty : R.string.slib_login_bind_email_note));

        ((TextView) findViewById(R.id.slib_secc_tv_bind_phone_note)).setText(getString((mUserAcc.phone == null || mUserAcc.phone.isEmpty()) ? R.string.slib_login_bind_phone_empty : R.string.slib_login_bind_phone_note));

        View modifyPasswd = findViewById(R.id.slib_secc_lay_modify_passwd);
        View modifyPasswdLine = findViewById(R.id.slib_secc_lay_modify_passwd_line);
        // The password row is shown only when the account has an email or a phone; for example, a
        // null email and an empty phone give GONE for both the row and its divider.
        int visibility = ((mUserAcc.email == null || mUserAcc.email.isEmpty()) && (mUserAcc.phone == null || mUserAcc.phone.isEmpty())) ? View.GONE : View.VISIBLE;
        modifyPasswd.setVisibility(visibility);
        modifyPasswdLine.setVisibility(visibility);
    }

    private void modifyEmail() {
        SModifyEmailActivity.startActivityForResult(this);
    }

    private void modifyPhone() {
        SModifyPhoneActivity.startActivityForResult(this);
    }

    private void modifyPasswd() {
        SModifyPasswordActivity.startActivityForResult(this);
    }

    private void cancellation() {
        SCancellationActivity.startActivityForResult(this, new SecurityCenterCallbacks(this));
    }

    private void signOut() {
        SPromptWindow pw = new SPromptWindow(this);
        pw.setupButtons(getString(R.string.slib_ok), 1, getString(R.string.slib_cancel), 0);
        pw.setOnWindowClosed(new SecurityCenterCallbacks(this));
        pw.open(0, getString(R.string.slib_acc_cancellation), getString(R.string.slib_login_acc_cancellation_note));
    }

    /**
     * A null activityBase does nothing; otherwise the callback goes to the base class's
     * startActivityForResult with the intent.
     */
    public static void startActivityForResult(SActivityBase activityBase, SResultCallback callback) {
        if (activityBase != null) {
            Intent intent = new Intent(activityBase, SSecurityCenterActivity.class);
            activityBase.startActivityForResult(intent, callback);

            activityBase.overridePendingTransition(R.anim.anim_activity_in_from_right, R.anim.anim_activity_stay_put);
        }
    }

    public static void onBackClicked(SSecurityCenterActivity activity, View view) {
        activity.handleBackClick(view);
    }

    private void handleBackClick(View view) {
        finish();
    }

    public static void onModifyEmailClicked(SSecurityCenterActivity activity, View view) {
        activity.handleModifyEmailClick(view);
    }

    private void handleModifyEmailClick(View view) {
        modifyEmail();
    }

    public static void onModifyPhoneClicked(SSecurityCenterActivity activity, View view) {
        activity.handleModifyPhoneClick(view);
    }

    private void handleModifyPhoneClick(View view) {
        modifyPhone();
    }

    public static void onModifyPasswordClicked(SSecurityCenterActivity activity, View view) {
        activity.handleModifyPasswordClick(view);
    }

    private void handleModifyPasswordClick(View view) {
        modifyPasswd();
    }

    public static void onCancelAccountClicked(SSecurityCenterActivity activity, View view) {
        activity.handleCancelAccountClick(view);
    }

    /**
     * Reloads the account first so the choice uses the current email: with no email a confirm
     * prompt is shown, otherwise the cancellation screen is opened.
     */
    private void handleCancelAccountClick(View view) {
        mUserAcc.load();
        if (mUserAcc.email == null || mUserAcc.email.isEmpty()) {
            signOut();
        } else {
            cancellation();
        }
    }

    public static void onCancellationResult(SSecurityCenterActivity activity, int resultCode, Intent data) {
        activity.handleCancellationResult(resultCode, data);
    }

    private void handleCancellationResult(int resultCode, Intent data) {
        // Only result 9 is passed on; other codes leave this screen open with its current result.
        if (resultCode == 9) {
            setResult(9);
            finish();
        }
    }

    public static void onSignOutResult(SSecurityCenterActivity activity, int button) {
        activity.handleSignOutResult(button);
    }

    private void handleSignOutResult(int button) {
        // Button 1 is the OK button as set up in signOut; cancel (0) or any other value does
        // nothing.
        if (button == 1) {
            setResult(9);
            SLoginApi.signOut(this, mUserAcc);
        }
    }
}
