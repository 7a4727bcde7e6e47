package app.plan;

import android.view.View;
import android.widget.TextView;

import com.velsadex.slib.activity.tab.SwitcherListener;
import com.velsadex.slib.business.SAdController;
import com.velsadex.slib.core.SHandler;
import com.velsadex.slib.dialog.SDonateDlg;
import com.velsadex.slib.info.SAppInfo;
import com.velsadex.slib.info.SConfigsBase;
import com.velsadex.slib.login.SLogin;
import com.velsadex.slib.widget.SImageSwitcher;
import com.velsadex.slib.widget.SPwdProtSwitcher;
import com.velsadex.slib.widget.SRedDotTextView;
import com.velsadex.todo.MainActivity;
import com.velsadex.todo.R;

public class MePage extends PageFragment {
    public static final int defaultTab = 0;
    public SHandler handler;
    public final androidx.activity.c callback = new androidx.activity.c(19, this);

    public MePage() {
        super(R.layout.page_me);
    }

    @Override
    public void init() {
        MainActivity activity = (MainActivity) getHost();
        // Without a host nothing is wired, because the red-dot manager and the login setup need
        // the activity.
        if (activity == null)  return;

        // Each red-dot label is registered with the host's manager under its own key, so that
        // rdm.update in update can refresh it.
        activity.rdm.register(65536, R.id.rdtv_me_faq);
        activity.rdm.register(131072, R.id.rdtv_me_auth_work);

        SRedDotTextView rdtvFaq = (SRedDotTextView) findViewById(R.id.rdtv_me_faq);
        rdtvFaq.setText(getString(R.string.slib_faq), 15, R.color.colorMajorText);
        SRedDotTextView rdtvWork = (SRedDotTextView) findViewById(R.id.rdtv_me_auth_work);
        rdtvWork.setText(getString(com.velsadex.slib.R.string.slib_authors_works), 15, R.color.colorMajorText);
        SLogin.init(this, R.drawable.img_def_avatar, new UserInfoListener(activity));

        // Each row gets a distinct action code from 0 to 8, which MenuClickListener reads.
        findViewById(R.id.lay_me_stat).setOnClickListener(new MenuClickListener(this, 0));
        findViewById(R.id.lay_me_archived).setOnClickListener(new MenuClickListener(this, 1));
        findViewById(R.id.lay_me_categories).setOnClickListener(new MenuClickListener(this, 2));
        findViewById(R.id.lay_me_share).setOnClickListener(new MenuClickListener(this, 3));
        View layMeThanks = findViewById(R.id.lay_me_thanks);
        View layMeThanksLine = findViewById(R.id.lay_me_thanks_line);
        // The thanks row and its divider show only when SDonateDlg.available() is true, but the
        // click listener is attached either way.
        if (SDonateDlg.available()) {
            layMeThanks.setVisibility(View.VISIBLE);
            layMeThanksLine.setVisibility(View.VISIBLE);
        } else {
            layMeThanks.setVisibility(View.GONE);
            layMeThanksLine.setVisibility(View.GONE);
        }
        layMeThanks.setOnClickListener(new MenuClickListener(this, 8));
        findViewById(R.id.lay_me_score).setOnClickListener(new MenuClickListener(this, 4));
        findViewById(R.id.lay_me_authors_works).setOnClickListener(new MenuClickListener(this, 5));
        findViewById(R.id.lay_me_terms_of_use).setOnClickListener(new MenuClickListener(this, 6));
        findViewById(R.id.lay_me_faq).setOnClickListener(new MenuClickListener(this, 7));
        SImageSwitcher sisNotification = (SImageSwitcher) findViewById(R.id.sis_me_notification);
        sisNotification.setOnSideChangedListener(new SwitcherListener(11, this));

        SPwdProtSwitcher ppsPp = (SPwdProtSwitcher) findViewById(R.id.pps_me_password_protection);
        ppsPp.setHost(activity, null);
        ppsPp.update();
        TextView tvVer = (TextView) findViewById(R.id.tv_me_ver);
        tvVer.setText(SAppInfo.getVer(activity));
    }

    @Override
    public void update() {
        MainActivity host = (MainActivity) getHost();
        if (host != null) {
            host.rdm.update();
            host.defaultCategory = null;
        }
        SLogin.onResume(this);
        View layWorks = findViewById(R.id.lay_me_authors_works);
        View layWorksLine = findViewById(R.id.lay_me_authors_works_line);
        // The authors'-works row and its divider are hidden when ad control is forbidden and shown
        // otherwise; this is checked again on every update.
        int visibility = SAdController.getInstance().adCtrlForbidden() ? View.GONE : View.VISIBLE;
        layWorks.setVisibility(visibility);
        layWorksLine.setVisibility(visibility);

        SImageSwitcher sisNotification = (SImageSwitcher) findViewById(R.id.sis_me_notification);
        // Side B is used while notifications are on and side A while they are off, matching the
        // stored setting on each update.
        if (SConfigsBase.isNotificationOn()) {
            sisNotification.setToSideB();
        } else {
            sisNotification.setToSideA();
        }
    }

    /**
     * This page does nothing on activation or on a top-button click.
     */
    @Override
    public void onActivate() {
    }

    @Override
    public void onTopBtnClick() {
    }
}
