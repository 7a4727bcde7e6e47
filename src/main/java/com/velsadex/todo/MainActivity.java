/*
 * Hosts the main screen: a bottom bar of four tabs, each backed by a lazily created PageFragment
 * shown in one container, and a title bar whose text and top button follow the selected tab. A tab
 * click sets mCur and calls switchFragment, which posts a transaction that hides the old page,
 * shows the new one and then refreshes the title and tab icons. Lifecycle, back-key, minute, tick
 * and date-change events from the base activity are forwarded to the current page through
 * mCurPageFragment. DataController prepares data and refreshes widgets, and SAlarmService is
 * started and stopped with the activity.
 */
package com.velsadex.todo;

import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.velsadex.slib.activity.SActivityBase;
import com.velsadex.slib.ad.core.SMain;
import com.velsadex.slib.android.SAlarmService;
import com.velsadex.slib.calendar.STimestamp;
import com.velsadex.slib.core.SHandler;

public class MainActivity extends SActivityBase {
    private static final boolean DEBUG = false;
    private static final String TAG = "MainActivity";

    /**
     * Parallel arrays indexed by tab position 0 to 3; mCur indexes all of them, so they must keep
     * the same length and order.
     */
    private static final int[] TAB_LAY_ID = {
            R.id.lay_main_tab1, R.id.lay_main_tab2, R.id.lay_main_tab3, R.id.lay_main_tab4};
    private static final int[] TAB_IV_ID = {
            R.id.iv_main_tab1, R.id.iv_main_tab2, R.id.iv_main_tab3, R.id.iv_main_tab4};
    private static final int[] TAB_TV_ID = {
            R.id.tv_main_tab1, R.id.tv_main_tab2, R.id.tv_main_tab3, R.id.tv_main_tab4};

    private static final int[] TAB_ICON_RES_ID_D = {
            R.drawable.img_tab_today_d, R.drawable.img_tab_plan_d, R.drawable.img_tab_recap_d,
            R.drawable.img_tab_me_d};
    private static final int[] TAB_ICON_RES_ID_H = {
            R.drawable.img_tab_today_h, R.drawable.img_tab_plan_h, R.drawable.img_tab_recap_h,
            R.drawable.img_tab_me_h};
    /**
     * A 0 title leaves the title text unchanged for that tab, and a 0 top button clears the button
     * image and drops its click handler.
     */
    private static final int[] TITLE_RES_ID = {
            0, R.string.tab_plan_title, R.string.tab_recap_title, R.string.tab_me_title};
    private static final int[] TOP_BTN_RES_ID = {
            R.drawable.img_stat, R.drawable.img_stat, R.drawable.img_share_to, 0};

    private SAlarmService mAlarmService;

    private TodoFragment mTodoFragment;
    private PlanFragment mPlanFragment;
    private PathFragment mPathFragment;
    private MeFragment mMeFragment;

    /**
     * Current day as an STimestamp depoch value, starting as depNull until onCreate reads today.
     */
    private int mCurDepoch = STimestamp.depNull();
    private int mCur = 0;
    /**
     * Page currently shown; forwarded events go only to it.
     */
    private PageFragment mCurPageFragment;
    private final SHandler mHandler = new SHandler();
    /**
     * Set by switchFragment when the page it shows was created in that same call, so the commit
     * callback skips calling onResume on it.
     */
    private boolean mJustAdded = false;
    private Category mDefaultCategory;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set ahead of super.onCreate, while the other base-class settings below are set after it.
        enableBasicReceiver = true;
        super.onCreate(savedInstanceState);
        sInDarkMode = true;
        sLightTheme = false;
        sMainCb = SMain.getInstance();
        autoQueryStatInterval = 60;
        isMainActivity = true;
        needNotificationPermission = true;
        supportNotifySounds = true;
        passwordProtectLayResId = R.id.lay_main_password_protect;
        adNotifyBarResId = R.id.anb_main_bar;

        setContentView(R.layout.activity_main, 0);

        initServices();

        // Shows or hides the red dot by the visible flag; INVISIBLE keeps its layout space.
        rdm.registerMenu(1, 196608, visible -> {
            View view = findViewById(R.id.v_main_red_dot);
            if (view == null) return;
            if (visible) {
                view.setVisibility(View.VISIBLE);
            } else {
                view.setVisibility(View.INVISIBLE);
            }
        });

        findViewById(R.id.tv_main_title).setOnClickListener(v -> onTitleClick());
        // A do-nothing listener makes the tab bar clickable, so taps on its gaps stop there.
        findViewById(R.id.lay_main_tabs).setOnClickListener(v -> {});
        // When the edit screen returns, the current page and widgets are refreshed whatever the
        // result.
        findViewById(R.id.sib_main_add).setOnClickListener(v -> {
            log("add new plan");
            EditPlanActivity.startActivityForResult(MainActivity.this,
                    0, mDefaultCategory, (resultCode, data) -> updateCurrentPage());
        });
        // Tapping the selected tab is ignored; any other tab becomes mCur and is shown.
        for (int i = 0; i < TAB_LAY_ID.length; i++) {
            View view = findViewById(TAB_LAY_ID[i]);
            if (view == null) continue;
            final int index = i;
            view.setOnClickListener(v -> {
                if (mCur == index) return;
                mCur = index;
                switchFragment();
            });
        }
        updateTabs();

        // initFragments resets mCur and the page references before the first switchFragment, so
        // the first page created is tab 0.
        initFragments();
        switchFragment();

        int depoch = STimestamp.getDepoch();
        if (depoch != mCurDepoch) {
            mCurDepoch = depoch;
        }

        prepareData();
    }

    /**
     * Must run before switchFragment: it clears restored pages so switchFragment adds fresh ones,
     * and the null references make each page be created again.
     */
    private void initFragments() {
        mCur = 0;
        // Pages that the fragment manager restored after a recreation go, as they are added anew.
        FragmentTransaction restored = getSupportFragmentManager().beginTransaction();
        for (Fragment f : getSupportFragmentManager().getFragments()) {
            if (f instanceof PageFragment) restored.remove(f);
        }
        // Committed at once, so the removals are done before the posted switchFragment transaction
        // runs.
        restored.commitNowAllowingStateLoss();
        mTodoFragment = null;
        mPlanFragment = null;
        mPathFragment = null;
        mMeFragment = null;
        mJustAdded = false;
    }

    @Override
    protected void onStart() {
        // The alarm service is started and widgets are refreshed before the base onStart.
        log("onStart");
        mAlarmService.start(this);
        DataController.updateWidgets(this);
        super.onStart();
    }

    /**
     * Asks DataController to load data for this activity; its callback refreshes the current page
     * and widgets.
     */
    private void prepareData() {
        DataController.major(this).prepareData(MainActivity.this,
                (requestCode, data) -> updateCurrentPage());
    }

    @Override
    protected void onResume() {
        log("onResume");
        super.onResume();
        setupSystemBars(this, R.id.lay_main_status_bar, R.id.lay_main_navigation_bar);
        if (mCurPageFragment != null) mCurPageFragment.onResume();
    }

    @Override
    protected void onPause() {
        log("onPause");
        if (mCurPageFragment != null) mCurPageFragment.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Releases the current page before stopping the alarm service that onStart started.
        if (mCurPageFragment != null) {
            mCurPageFragment.onRelease();
            mCurPageFragment = null;
        }
        mAlarmService.stop();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key goes to the current page first; the base activity handles it only if the
        // page does not consume it.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mCurPageFragment != null && mCurPageFragment.onBackPressed()) return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onVersionUpgraded(int oldVersionCode, int newVersionCode) {
    }

    @Override
    protected void actTimeTick(boolean onDateChanged) {
        // Notifications are checked on every tick; a tick on a date change refreshes the page, and
        // other ticks start the alarm service again.
        DataController.checkForNotification(this);
        if (onDateChanged) {
            updateCurrentPage();
        } else {
            mAlarmService.start(this);
        }
    }

    @Override
    protected void actMinuteChanged() {
        updatePerMinute();
    }

    @Override
    protected void actDateChanged(int newDepoch) {
        // The stored depoch and PathListView.sToday are updated before the page refresh; the page
        // is then told the new date and data is prepared again.
        mCurDepoch = newDepoch;
        PathListView.sToday = newDepoch;
        updateCurrentPage();
        returnToday();
        prepareData();
    }

    private void switchFragment() {
        // Runs through mHandler, so the switch happens after the caller returns, and mCur is read
        // when the posted code runs, not when it is posted.
        mHandler.post(() -> {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

            mJustAdded = false;
            final PageFragment curFragment;
            switch (mCur) {
                case 3: {
                    if (mMeFragment == null) {
                        mJustAdded = true;
                        mMeFragment = new MeFragment();
                        transaction = transaction.add(R.id.fragment_container, mMeFragment);
                    }
                    curFragment = mMeFragment;
                } break;

                case 2: {
                    if (mPathFragment == null) {
                        mJustAdded = true;
                        mPathFragment = new PathFragment();
                        transaction = transaction.add(R.id.fragment_container, mPathFragment);
                    }
                    curFragment = mPathFragment;
                } break;

                case 1: {
                    if (mPlanFragment == null) {
                        mJustAdded = true;
                        mPlanFragment = new PlanFragment();
                        transaction = transaction.add(R.id.fragment_container, mPlanFragment);
                    }
                    curFragment = mPlanFragment;
                } break;

                default: {
                    if (mTodoFragment == null) {
                        log("new Todo Fragment!!");
                        mJustAdded = true;
                        mTodoFragment = new TodoFragment();
                        transaction = transaction.add(R.id.fragment_container, mTodoFragment);
                    }
                    curFragment = mTodoFragment;
                }
            }
            // The outgoing page gets onPause and is hidden, not removed, so it keeps its state.
            if (mCurPageFragment != null) {
                mCurPageFragment.onPause();
                transaction = transaction.hide(mCurPageFragment);
            }
            mCurPageFragment = curFragment;
            // After the commit, the title and tabs follow mCur; a reused page is resumed here, but
            // a newly added one is not.
            transaction.show(mCurPageFragment)
                    .runOnCommit(() -> {
                            updateTitle();
                            updateTabs();
                            if (!mJustAdded) mCurPageFragment.onResume();
                        })
                    .commitAllowingStateLoss();
        });
    }

    String curPageName() {
        // Name of the shown page, or an empty string before the first switch completes.
        return (mCurPageFragment != null) ? mCurPageFragment.name() : "";
    }

    private void updateTitle() {
        String title = "";
        int iconResId = 0;
        // An mCur outside the arrays leaves the icon at 0, which clears the top button image and
        // its click handler, and keeps the current title.
        if (mCur >= 0 && mCur < TAB_LAY_ID.length) {
            iconResId = TOP_BTN_RES_ID[mCur];
            if (TITLE_RES_ID[mCur] != 0) title = getString(TITLE_RES_ID[mCur]);
        }
        if (!title.isEmpty()) {
            ((TextView) findViewById(R.id.tv_main_title)).setText(title);
        }
        ImageView tb = findViewById(R.id.sib_main_top_btn);
        tb.setImageResource(iconResId);
        if (iconResId == 0) {
            tb.setOnClickListener(null);
        } else {
            tb.setOnClickListener(v -> {
                if (mCurPageFragment != null) mCurPageFragment.onTopBtnClick();
            });
        }
    }

    void setTitleStr(PageFragment host, String str) {
        // Ignores null strings and titles from pages other than the one shown.
        if (host == null || host != mCurPageFragment || str == null) return;
        ((TextView) findViewById(R.id.tv_main_title)).setText(str);
    }

    private void onTitleClick() {
        if (mCurPageFragment != null) mCurPageFragment.onTitleClick();
    }

    private void updateTabs() {
        for (int i = 0; i < TAB_LAY_ID.length; i++) {
            int txtColor;
            int iconResId;
            // The selected tab gets its highlighted icon and major text colour; every other tab
            // gets the default icon and the sub colour.
            if (mCur == i) {
                txtColor = ContextCompat.getColor(this, R.color.colorTabMajorText);
                iconResId = TAB_ICON_RES_ID_H[i];
            } else {
                txtColor = ContextCompat.getColor(this, R.color.colorTabSubText);
                iconResId = TAB_ICON_RES_ID_D[i];
            }
            ImageView iv = findViewById(TAB_IV_ID[i]);
            iv.setImageResource(iconResId);
            TextView tv = findViewById(TAB_TV_ID[i]);
            tv.setTextColor(txtColor);
        }
    }

    private void updateCurrentPage() {
        // Refreshes the shown page through safeUpdate, then the widgets.
        if (mCurPageFragment != null) mCurPageFragment.safeUpdate();
        DataController.updateWidgets(this);
    }

    private void updatePerMinute() {
        if (mCurPageFragment != null) mCurPageFragment.updatePerMinute();
    }

    private void returnToday() {
        // Passes the stored new day to the shown page.
        if (mCurPageFragment != null) mCurPageFragment.onSystemDateChanged(mCurDepoch);
    }

    void rdmRegister(int id, int targetId) {
        // Pass-throughs to the base activity's rdm.
        rdm.register(id, targetId);
    }

    void rdmUpdate() {
        rdm.update();
    }

    void setDefaultCategory(Category defaultCategory) {
        // Category passed to the edit screen when a new plan is added; it stays null until
        // something calls this setter.
        mDefaultCategory = defaultCategory;
    }

    private void initServices() {
        // Creates the alarm service that onStart starts and onDestroy stops; onCreate calls this
        // before onStart can run.
        mAlarmService = new SAlarmService();
    }

    private static void log(String msg) {
        if (DEBUG) Log.d(TAG, msg);
    }
}
