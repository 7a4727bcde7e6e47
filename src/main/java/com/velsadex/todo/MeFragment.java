/*
 * Drives the "me" page: init wires each row of the page_me layout to an action that opens another
 * screen, a widget helper, sharing, rating or donation, and update re-syncs the rows whose
 * visibility or state can change while the app runs. Most actions first fetch the host
 * MainActivity and silently do nothing when the fragment has no host. The notification switch
 * writes its setting, then re-reads it into the switch. It also schedules a delayed upload of the
 * shared Params singleton through mHandler and mRunnableUploadParams.
 */
package com.velsadex.todo;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.velsadex.slib.account.SLogin;
import com.velsadex.slib.activity.SAuthorsWorksActivity;
import com.velsadex.slib.activity.STermsOfUseActivity;
import com.velsadex.slib.android.SNotification;
import com.velsadex.slib.android.SWidgets;
import com.velsadex.slib.business.SAdController;
import com.velsadex.slib.core.SHandler;
import com.velsadex.slib.dialog.SDonateDlg;
import com.velsadex.slib.info.SAppInfo;
import com.velsadex.slib.platform.SFaq;
import com.velsadex.slib.utils.SNet;
import com.velsadex.slib.widget.SImageSwitcher;
import com.velsadex.slib.widget.SPwdProtSwitcher;
import com.velsadex.slib.widget.SRedDotTextView;
import com.velsadex.slib.widget.STextView;

public class MeFragment extends PageFragment {
    private static final String TAG = "MeFragment";
    private static final boolean DEBUG = false;

    /**
     * Returns TAG, which PageFragment.notCurPage compares with the host's current page name, so it
     * has to match the name the host uses for this page.
     */
    @Override
    final String name() {
        return TAG;
    }

    /**
     * Handler of the pending delayed upload, or null when none is pending; uploadParams replaces
     * it and the runnable clears it when it fires.
     */
    private SHandler mHandler;
    /**
     * Uploads the current Params singleton once the delay posted by uploadParams has passed.
     */
    private final Runnable mRunnableUploadParams = new Runnable() {
        @Override
        public void run() {
            // Dropping the handler first means a later uploadParams call finds nothing to cancel
            // and simply posts anew.
            mHandler = null;
            Params p = Params.current();
            p.upload();
        }
    };

    public MeFragment() {
        super(R.layout.page_me);
    }

    @Override
    protected void init() {
        log("init");

        // Without a host activity the method returns before any listener is set, so every row
        // stays without a click action.
        MainActivity activity = (MainActivity) getHost();
        if (null == activity)
            return;

        // Registers both red-dot rows with the host under these keys; update later calls rdmUpdate
        // on the same host to refresh them.
        activity.rdmRegister(65536, R.id.rdtv_me_faq);
        activity.rdmRegister(131072, R.id.rdtv_me_auth_work);

        SRedDotTextView rdtvFaq = findViewById(R.id.rdtv_me_faq);
        rdtvFaq.setText(getString(R.string.slib_faq), 15, R.color.colorSetMajorText);
        SRedDotTextView rdtvAuthWork = findViewById(R.id.rdtv_me_auth_work);
        rdtvAuthWork.setText(getString(R.string.slib_authors_works), 15, R.color.colorSetMajorText);

        // Whenever the login component hands back account parameters, they are merged into the
        // Params singleton together with the host activity.
        SLogin.init(this, R.drawable.img_def_avatar, params -> {
            Params p = Params.current();
            p.onUpdated(activity, params);
        });

        findViewById(R.id.lay_me_stat).setOnClickListener(v-> openStatActivity());
        findViewById(R.id.lay_me_archived).setOnClickListener(v-> openArchivedActivity());
        findViewById(R.id.lay_me_categories).setOnClickListener(v-> openCategoriesActivity());

        findViewById(R.id.lay_me_widget).setOnClickListener(v-> putDesktopWidget());
        findViewById(R.id.iv_me_widget_q).setOnClickListener(v-> desktopWidgetQestion());

        findViewById(R.id.lay_me_share).setOnClickListener(v-> share());
        findViewById(R.id.lay_me_score).setOnClickListener(v-> score());
        findViewById(R.id.lay_me_authors_works).setOnClickListener(v-> openAuthorsWorksActivity());
        findViewById(R.id.lay_me_terms_of_use).setOnClickListener(v-> openTermsOfUseActivity());
        findViewById(R.id.lay_me_faq).setOnClickListener(v-> openFaqActivity());

        SImageSwitcher switcherNotification = findViewById(R.id.sis_me_notification);
        // The stored setting becomes the negation of the reported side, so status false enables
        // notifications; updateNotify then places the switch from the stored setting (side B when
        // enabled) and uploadParams schedules a sync.
        switcherNotification.setOnSideChangedListener(status -> {
            SNotification.setEnabled(activity, !status);
            updateNotify();
            uploadParams();
        });

        SPwdProtSwitcher switcherPasswordProt = findViewById(R.id.pps_me_password_protection);
        // Binds the switcher to the host with a null second argument, then update draws its
        // current state.
        switcherPasswordProt.setHost(activity, null);
        switcherPasswordProt.update();

        TextView tvVer = findViewById(R.id.tv_me_ver);
        tvVer.setText(SAppInfo.getVer(activity));

        setupIcp();
    }

    @Override
    public void update() {
        // Skips all refreshing while another page is current.
        if (notCurPage())
            return;

        log("update");

        MainActivity activity = (MainActivity) getHost();
        if (null != activity) {
            // Refreshes the red dots registered in init and clears the host's default category.
            activity.rdmUpdate();
            activity.setDefaultCategory(null);
        }

        // Lets the login component refresh its state each time the page is shown.
        SLogin.onResume(this);

        SAdController adController = SAdController.getInstance();
        adController.privacySettingsUpdate(activity, R.id.lay_set_privacy_settings, R.id.v_set_privacy_settings_line);
        setupThankCoffee();
        updateAuthorsWorks();
        updateNotify();
    }

    /**
     * Shows the ICP row and its divider only when the app reports a non-empty ICP string; the text
     * is then underlined, and a tap opens a fixed web page in the browser.
     */
    private void setupIcp() {
        MainActivity activity = (MainActivity) getHost();
        if (null == activity)
            return;

        View layout = findViewById(R.id.lay_set_icp);
        View lLine = findViewById(R.id.lay_set_icp_line);

        String icp = SAppInfo.getAppIcp(activity);

        if (icp.isEmpty()) {
            layout.setVisibility(View.GONE);
            lLine.setVisibility(View.GONE);
        } else {
            layout.setVisibility(View.VISIBLE);
            lLine.setVisibility(View.VISIBLE);

            TextView tv = findViewById(R.id.tv_set_icp);
            tv.setText(icp);
            STextView.setUnderline(tv, true);

            layout.setOnClickListener(v -> SNet.openBrowser(activity, "https://beian.miit.gov.cn"));
        }
    }

    /**
     * Each call removes the runnable from any pending handler and posts it again 1000 ms later on
     * a new one, so toggling the switch three times within a second leads to a single upload about
     * a second after the last toggle.
     */
    private void uploadParams() {
        if (null != mHandler) {
            mHandler.removeCallbacks(mRunnableUploadParams);
            mHandler = null;
        }

        mHandler = new SHandler();
        mHandler.postDelayed(mRunnableUploadParams, 1000);
    }

    private void openStatActivity() {
        MainActivity activity = (MainActivity) getHost();
        if (null == activity)
            return;

        StatActivity.startActivity(activity);
    }

    private void openArchivedActivity() {
        MainActivity activity = (MainActivity) getHost();
        if (null == activity)
            return;

        ArchivedPlanActivity.startActivity(activity);
    }

    private void openCategoriesActivity() {
        MainActivity activity = (MainActivity) getHost();
        if (null == activity)
            return;

        CategoryActivity.startActivity(activity);
    }

    @Override
    public void onTopBtnClick() {
        // nothing to do
    }

    private void putDesktopWidget() {
        MainActivity activity = (MainActivity) getHost();
        if (null == activity)
            return;

        SWidgets.putOnDesktop(activity);
    }

    private void desktopWidgetQestion() {
        MainActivity activity = (MainActivity) getHost();
        if (null == activity)
            return;

        SWidgets.showOnDesktopFaq(activity);
    }

    private void share() {
        MainActivity activity = (MainActivity) getHost();
        if (null == activity)
            return;

        DataController.share(activity);
    }

    /**
     * Hides the authors' works row and its divider when the ad controller reports adCtrlForbidden
     * and shows both otherwise; it runs on every update, so the row follows that flag.
     */
    private void updateAuthorsWorks() {
        View view = findViewById(R.id.lay_me_authors_works);
        View viewLine = findViewById(R.id.lay_me_authors_works_line);

        if (SAdController.getInstance().adCtrlForbidden()) {
            view.setVisibility(View.GONE);
            viewLine.setVisibility(View.GONE);
            return;
        }

        view.setVisibility(View.VISIBLE);
        viewLine.setVisibility(View.VISIBLE);
    }

    /**
     * Reads the stored notification setting rather than the switch: side B when enabled, side A
     * otherwise.
     */
    private void updateNotify() {
        MainActivity activity = (MainActivity) getHost();
        if (null == activity)
            return;

        SImageSwitcher imageSwitcher = findViewById(R.id.sis_me_notification);
        if (SNotification.isEnabled(activity))
            imageSwitcher.setToSideB();
        else
            imageSwitcher.setToSideA();
    }

    /**
     * Row and divider are visible only when SDonateDlg.available() is true; the click listener is
     * set either way.
     */
    private void setupThankCoffee() {
        View view = findViewById(R.id.lay_me_thanks);
        View line = findViewById(R.id.lay_me_thanks_line);
        if (SDonateDlg.available()) {
            view.setVisibility(View.VISIBLE);
            line.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.GONE);
            line.setVisibility(View.GONE);
        }
        view.setOnClickListener(v -> thanksCoffee());
    }

    private void thanksCoffee() {
        MainActivity activity = (MainActivity) getHost();
        if (null == activity)
            return;

        // The payment result passed to the callback is ignored.
        SDonateDlg.showDialog(activity, paid -> {});
    }

    private void score() {
        MainActivity activity = (MainActivity) getHost();
        if (null == activity)
            return;

        // The app is marked as already scored as soon as the market page opens; whether the user
        // actually rates it is not known here.
        SNet.visitMarketDetail(activity);
        Configs.setAlreadyScored(true);
    }

    private void openAuthorsWorksActivity() {
        MainActivity activity = (MainActivity) getHost();
        if (null == activity)
            return;

        SAuthorsWorksActivity.startActivity(activity);
    }

    private void openTermsOfUseActivity() {
        MainActivity activity = (MainActivity) getHost();
        if (null == activity)
            return;

        // Unlike the other rows, this one builds an explicit intent and starts it from the
        // fragment itself.
        Intent intent = new Intent(activity, STermsOfUseActivity.class);
        startActivity(intent);
    }

    private void openFaqActivity() {
        MainActivity activity = (MainActivity) getHost();
        if (null == activity)
            return;

        SFaq.startActivity(activity);
    }

    private static void log(String s) {
    }
}
