/*
 * Exercises the Me tab of MainActivity under Robolectric: the password lock, account settings, the
 * rows that start other screens, and the donation and ad paths. Before each test, setUp opens tab
 * 4, waits for the password switch and clears recorded started activities. That way
 * getNextStartedActivity sees only what a test's own click starts. Screens started from the tab
 * are built by hand from the recorded intent, and the helpers step both controllers through pause,
 * stop, restart and resume in order. Results are fed back explicitly. The lock is checked after
 * comeBack sends the top screen to the background and back.
 */
package com.velsadex.todo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.velsadex.slib.account.SUsrAcc;
import com.velsadex.slib.activity.SAuthorsWorksActivity;
import com.velsadex.slib.activity.STermsOfUseActivity;
import com.velsadex.slib.activity.STextInputActivity;
import com.velsadex.slib.info.SConfigsBase;
import com.velsadex.slib.platform.SFaq;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/**
 * The Me tab as a user reaches it (MainActivity, tab 4): the app lock, the account header and
 * its settings, the rows to other screens and the outside services behind them.
 */
@RunWith(RobolectricTestRunner.class)
public class MeTabTest {
    /**
     * Kept so tests can move MainActivity through its lifecycle, as comeBack and the switch helper
     * do.
     */
    private ActivityController<MainActivity> mCtl;
    private MainActivity mMain;

    @Before
    public void setUp() {
        mCtl = Robolectric.buildActivity(MainActivity.class).setup();
        mMain = mCtl.get();
        mMain.findViewById(R.id.lay_main_tab4).performClick();
        // The Me page appears asynchronously, so Async.until polls until its password switch
        // exists.
        Async.until(() -> mMain.findViewById(R.id.pps_me_password_protection) != null);
        Async.settle();
        // The notification permission request of the first start.
        shadowOf(mMain).clearNextStartedActivities();
    }

    /** J20: the switch sets a password (an empty one keeps the lock off), asks before turning it off. */
    @Test
    public void passwordSwitchLocksTheAppOnReturnUntilTurnedOff() {
        View lock = mMain.findViewById(R.id.lay_main_password_protect);
        // An empty password still returns from the input screen, yet the lock stays off. The
        // returned title shows which screen asked.
        assertEquals("Set a password", setPasswordThroughSwitch(""));
        comeBack(mCtl);
        assertEquals(View.GONE, lock.getVisibility());

        // The switch went back to off, so a tap asks for a password again.
        setPasswordThroughSwitch("1234");
        comeBack(mCtl);
        assertEquals(View.VISIBLE, lock.getVisibility());
        // The right password hides the lock view.
        unlock(mMain, "1234");
        assertEquals(View.GONE, lock.getVisibility());

        // Turning it off asks first; cancel keeps the lock.
        mMain.findViewById(R.id.pps_me_password_protection).performClick();
        assertEquals("Turn off password protection?", text(mMain, R.id.slib_prw_tv_title));
        mMain.findViewById(R.id.slib_prw_stb_cancel).performClick();
        // Cancelling the confirmation starts no other screen and keeps protection on.
        assertNull(shadowOf(mMain).getNextStartedActivity());
        comeBack(mCtl);
        assertEquals(View.VISIBLE, lock.getVisibility());
        unlock(mMain, "1234");

        // OK in the confirmation turns protection off, so the next return leaves the lock hidden.
        mMain.findViewById(R.id.pps_me_password_protection).performClick();
        mMain.findViewById(R.id.slib_prw_stb_ok).performClick();
        comeBack(mCtl);
        assertEquals(View.GONE, lock.getVisibility());
    }

    /** J20: moving between screens keeps the app open; coming back locks the screen on top; a wrong password is refused. */
    @Test
    public void wrongPasswordIsRefusedThenTheRightOneOpens() {
        // Protection is on before the archived screen is opened. The lifecycle runs: main paused,
        // archived created and resumed, then main stopped.
        setPasswordThroughSwitch("secret");
        mMain.findViewById(R.id.lay_me_archived).performClick();
        Intent next = shadowOf(mMain).getNextStartedActivity();
        mCtl.pause();
        ActivityController<ArchivedPlanActivity> arch = Robolectric.buildActivity(ArchivedPlanActivity.class, next).setup();
        mCtl.stop();
        View lock = arch.get().findViewById(R.id.lay_arch_password_protect);
        // Moving between the app's own screens does not show the lock.
        assertEquals(View.GONE, lock.getVisibility());

        comeBack(arch);
        assertEquals(View.VISIBLE, lock.getVisibility());
        // The check is case-sensitive: Secret is refused, the message is shown and the field is
        // cleared.
        unlock(arch.get(), "Secret");
        assertEquals(View.VISIBLE, lock.getVisibility());
        assertEquals("Wrong password. Try again.", text(arch.get(), R.id.slib_pwdp_tv_msg));
        assertEquals("", text(arch.get(), R.id.slib_pwdp_et_password));
        unlock(arch.get(), "secret");
        assertEquals(View.GONE, lock.getVisibility());
    }

    /** J19: settings from an account replace the local ones; malformed ones are dropped. */
    @Test
    public void accountSettingsApplyAndMalformedOnesAreIgnored() {
        Params p = Params.current();
        // onUpdated takes a JSON object and applies each key both to the stored configs and to the
        // Params fields.
        p.onUpdated(mMain, "{\"notificationOn\":false,\"isGuideOn\":false}");
        assertFalse(SConfigsBase.isNotificationOn());
        assertFalse(Configs.isGuideOn());
        assertFalse(p.isGuideOn);

        // Truncated JSON and a JSON array are both ignored, so the values set just before stay
        // false.
        p.onUpdated(mMain, "{\"notificationOn\":tru");
        p.onUpdated(mMain, "[1,2]");
        assertFalse(SConfigsBase.isNotificationOn());
        assertFalse(Configs.isGuideOn());

        // Valid input still applies after the rejected ones.
        p.onUpdated(mMain, "{\"notificationOn\":true,\"isGuideOn\":true}");
        assertTrue(SConfigsBase.isNotificationOn());
        assertTrue(Configs.isGuideOn());
    }

    /** J21: each row opens its screen; rating opens the market and is remembered; version shown, ICP row hidden. */
    @Test
    public void rowsOpenTheirScreens() {
        // openRow fails the test if the click starts nothing.
        assertEquals(StatActivity.class.getName(), openRow(R.id.lay_me_stat).getComponent().getClassName());
        assertEquals(ArchivedPlanActivity.class.getName(), openRow(R.id.lay_me_archived).getComponent().getClassName());
        assertEquals(CategoryActivity.class.getName(), openRow(R.id.lay_me_categories).getComponent().getClassName());
        assertEquals(SAuthorsWorksActivity.class.getName(), openRow(R.id.lay_me_authors_works).getComponent().getClassName());
        assertEquals(STermsOfUseActivity.class.getName(), openRow(R.id.lay_me_terms_of_use).getComponent().getClassName());

        Intent faq = openRow(R.id.lay_me_faq);
        assertEquals(SFaq.class.getName(), faq.getComponent().getClassName());
        // Building the FAQ screen from its intent checks its empty-state text.
        Activity faqScreen = Robolectric.buildActivity(SFaq.class, faq).setup().get();
        assertEquals("No questions and answers yet.", text(faqScreen, R.id.slib_spa_tv_empty));

        // The rated flag starts false and is set by opening the market row.
        assertFalse(SConfigsBase.sSp.getBoolean("SLIB_ALREADY_SCORED", false));
        Intent market = openRow(R.id.lay_me_score);
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=com.velsadex.todo", market.getDataString());
        assertTrue(SConfigsBase.sSp.getBoolean("SLIB_ALREADY_SCORED", false));

        assertEquals("1.8.10", text(mMain, R.id.tv_me_ver));
        assertEquals(View.GONE, mMain.findViewById(R.id.lay_set_icp).getVisibility());
        assertEquals(View.GONE, mMain.findViewById(R.id.lay_set_icp_line).getVisibility());
    }

    /** J22: no ad shows, a donation is not paid, no membership. */
    @Test
    public void outsideServicesAnswerNothingAndNotPaid() {
        // The ad bar and the privacy settings row are hidden.
        assertEquals(View.GONE, mMain.findViewById(R.id.anb_main_bar).getVisibility());
        assertEquals(View.GONE, mMain.findViewById(R.id.lay_set_privacy_settings).getVisibility());

        View thanks = mMain.findViewById(R.id.lay_me_thanks);
        assertEquals(View.VISIBLE, thanks.getVisibility());
        thanks.performClick();
        Async.settle();
        DialogFragment dlg = donateDialog();
        assertNotNull(dlg);
        // Tapping donate ends in an unpaid result. A toast reports it, the dialog closes and the
        // account stays non-VIP.
        dlg.getDialog().findViewById(com.velsadex.slib.R.id.slib_dnd_tv_donate).performClick();
        Async.settle();
        assertEquals("The payment was not completed.", ShadowToast.getTextOfLatestToast());
        assertNull(donateDialog());
        assertFalse(SUsrAcc.current().isVip());
    }

    /** Taps the password switch while it is off and answers the password screen with pwd; returns that screen's title. */
    private String setPasswordThroughSwitch(String pwd) {
        mMain.findViewById(R.id.pps_me_password_protection).performClick();
        // The switch starts STextInputActivity for a result. The request is captured, then cleared
        // so later lookups see only new starts.
        ShadowActivity.IntentForResult req = shadowOf(mMain).getNextStartedActivityForResult();
        assertEquals(STextInputActivity.class.getName(), req.intent.getComponent().getClassName());
        shadowOf(mMain).clearNextStartedActivities();
        // Same order as a real screen change: caller paused, input screen created and resumed,
        // caller stopped.
        mCtl.pause();
        ActivityController<STextInputActivity> in = Robolectric.buildActivity(STextInputActivity.class, req.intent).setup();
        mCtl.stop();
        STextInputActivity input = in.get();
        ((EditText) input.findViewById(R.id.slib_tia_et_text)).setText(pwd);
        input.findViewById(R.id.slib_tia_tv_done).performClick();
        assertTrue(input.isFinishing());
        in.pause();
        // The input screen's result code and intent are delivered to MainActivity before it
        // restarts and resumes.
        shadowOf(mMain).receiveResult(req.intent, shadowOf(input).getResultCode(), shadowOf(input).getResultIntent());
        mCtl.restart().resume();
        // The input screen is stopped and destroyed only after MainActivity is back in front.
        in.stop().destroy();
        return text(input, R.id.slib_tia_tv_title);
    }

    /** The app goes to the background with this screen on top and comes back. */
    private static void comeBack(ActivityController<?> ctl) {
        ctl.pause().stop();
        ctl.restart().resume();
    }

    /**
     * Types pwd into the lock's field and taps OK. It works on any activity hosting the lock
     * views, such as MainActivity or ArchivedPlanActivity.
     */
    private static void unlock(Activity a, String pwd) {
        ((EditText) a.findViewById(R.id.slib_pwdp_et_password)).setText(pwd);
        a.findViewById(R.id.slib_pwdp_btn_ok).performClick();
    }

    private Intent openRow(int id) {
        mMain.findViewById(id).performClick();
        Intent next = shadowOf(mMain).getNextStartedActivity();
        assertNotNull(next);
        return next;
    }

    /**
     * Returns the first DialogFragment whose dialog is showing, or null. It is used both to find
     * the donation dialog and to confirm it has closed.
     */
    private DialogFragment donateDialog() {
        for (Fragment f : mMain.getSupportFragmentManager().getFragments()) {
            if (f instanceof DialogFragment && ((DialogFragment) f).getDialog() != null
                    && ((DialogFragment) f).getDialog().isShowing())
                return (DialogFragment) f;
        }
        return null;
    }

    /**
     * Reads a TextView's text by id. A missing view or one of another type ends the test with an
     * exception.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
