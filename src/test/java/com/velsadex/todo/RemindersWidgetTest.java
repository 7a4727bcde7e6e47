/*
 * Robolectric tests drive the app's home-screen widget, its reminder notifications and its
 * reminder switch. Each test gets a freshly prepared DataController, adds one-day plans for today
 * with a reminder clock, and then reads back the widget views, posted notifications, scheduled
 * alarms and enqueued unique work. setUp first waits out the end of a minute, so expected time
 * strings match what the code computes. Helpers block on the controller's asynchronous callbacks
 * with Async.until. tearDown undoes the VIP state that setVip writes into the current account by
 * reflection.
 */
package com.velsadex.todo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.TextView;

import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerFactory;
import androidx.work.WorkerParameters;

import com.velsadex.slib.account.SUsrAcc;
import com.velsadex.slib.android.SWidgets;
import com.velsadex.slib.calendar.STimestamp;
import com.velsadex.slib.core.SNotifyController;
import com.velsadex.slib.info.SConfigsBase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * J16 home-screen widget, J17 reminder notifications, J18 the reminder switch. Every date and
 * clock is relative to the real now.
 */
@RunWith(RobolectricTestRunner.class)
public class RemindersWidgetTest {
    private Application mApp;
    private DataController mDc;
    /**
     * Today's day number: the begin and end of every plan added here, and the day queried for
     * tasks.
     */
    private int mToday;

    @Before
    public void setUp() throws Exception {
        mApp = RuntimeEnvironment.getApplication();
        // Runs before mToday and any clock reading, so the whole test body starts early in a
        // minute.
        awayFromMinuteEnd();
        // Clears the controller singleton, then waits until prepareData reports code 0, so no data
        // from an earlier test is seen.
        mDc = Screens.newProcess();
        mToday = STimestamp.getDepoch();
    }

    @After
    public void tearDown() throws Exception {
        // Resets id, token and vipUntil even when the test never set VIP, so a VIP account cannot
        // leak into the next test.
        setVip(false);
    }

    // ---- J16 the widget ----

    /** J16: the Me tab's widget row asks the launcher to pin the widget; its "?" explains how to add it. */
    @Test
    public void meWidgetRowPinsTheWidgetAndQuestionMarkExplainsHow() {
        MainActivity main = startMain();
        ComponentName provider = new ComponentName(mApp, SWidgets.Provider.class);
        AppWidgetManager awm = AppWidgetManager.getInstance(mApp);
        // This flag chooses the row's path: pin the widget, or show the explanation dialog.
        shadowOf(awm).setRequestPinAppWidgetSupported(true);
        main.findViewById(R.id.lay_me_widget).performClick();
        // A pin that succeeds binds exactly one widget id to the provider.
        assertEquals(1, awm.getAppWidgetIds(provider).length);

        main.findViewById(R.id.iv_me_widget_q).performClick();
        ShadowAlertDialog faq = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(mApp.getString(R.string.slib_svc_widget_faq), faq.getMessage().toString());

        // A launcher that cannot pin gets the same explanation instead.
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        // After the reset, getLatestAlertDialog can only return a dialog shown from here on.
        ShadowAlertDialog.reset();
        shadowOf(awm).setRequestPinAppWidgetSupported(false);
        main.findViewById(R.id.lay_me_widget).performClick();
        // Still one id: the unsupported path pins nothing.
        assertEquals(1, awm.getAppWidgetIds(provider).length);
        assertEquals(mApp.getString(R.string.slib_svc_widget_faq),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    /**
     * J16: the widget shows today's date, the time of its update and the first three unfinished
     * tasks of today by reminder clock, or its empty or notice text; refresh reloads it.
     */
    @Test
    public void widgetShowsTodaysFirstThreeUnfinishedTasksOrItsEmptyTextAndRefreshReloads() {
        AppWidgetManager awm = AppWidgetManager.getInstance(mApp);
        ShadowAppWidgetManager shadow = shadowOf(awm);
        int id = shadow.createWidget(SWidgets.Provider.class, R.layout.widget_layout_standard);
        // createWidget starts an update that loads asynchronously; a non-empty date marks the
        // first render.
        Async.until(() -> text(shadow.getViewFor(id), R.id.wdg_std_tv_date).length() > 0);
        View w = shadow.getViewFor(id);
        assertEquals(STimestamp.getDepochDateString(mToday, false), text(w, R.id.wdg_std_tv_date));
        // The "X" in the template becomes the current short time, which matches only while the
        // minute has not rolled over.
        assertEquals(mApp.getString(R.string.slib_updated_at_x).replace("X",
                STimestamp.getShortTimeString(STimestamp.getCurEpoch(), false)), text(w, R.id.wdg_std_tv_upd));
        assertEquals(View.VISIBLE, w.findViewById(R.id.wdg_std_tv_empty).getVisibility());
        assertEquals(mApp.getString(R.string.widget_empty), text(w, R.id.wdg_std_tv_empty));

        QPlan done = addPlan("Done early", 7 * 60);
        // A finished task at 7:00 must not appear, although it has the earliest clock.
        tick(done);
        // Added out of clock order, so the rows prove sorting: 9:00, 10:00 and 11:00 fill the
        // three rows and noon, the fourth, is dropped.
        addPlan("Noon", 12 * 60);
        addPlan("Eleven", 11 * 60);
        addPlan("Nine", 9 * 60);
        addPlan("Ten", 10 * 60);
        // Nothing told the widget yet: it still shows its empty text until refreshed.
        assertEquals(View.VISIBLE, shadow.getViewFor(id).findViewById(R.id.wdg_std_tv_empty).getVisibility());
        refresh(shadow, id);
        w = shadow.getViewFor(id);
        assertEquals(View.VISIBLE, w.findViewById(R.id.wdg_std_lay_list).getVisibility());
        assertEquals(View.INVISIBLE, w.findViewById(R.id.wdg_std_tv_empty).getVisibility());
        assertEquals("Nine", text(w, R.id.wdg_std_tv_title1));
        assertEquals("Ten", text(w, R.id.wdg_std_tv_title2));
        assertEquals("Eleven", text(w, R.id.wdg_std_tv_title3));
        // The time column shows the clock string of 540, the remindClock of "Nine".
        assertEquals(STimestamp.getClockString(9 * 60, false), text(w, R.id.wdg_std_tv_time1));

        // A task row the data fix of an update has not reached yet (no fin_at) gives the notice.
        exec("UPDATE records SET fin_at = NULL WHERE depoch = " + mToday);
        refresh(shadow, id);
        w = shadow.getViewFor(id);
        assertEquals(View.VISIBLE, w.findViewById(R.id.wdg_std_tv_empty).getVisibility());
        assertEquals(mApp.getString(R.string.slib_widget_upd_notice), text(w, R.id.wdg_std_tv_empty));
    }

    /** J16: a row's box marks the task done for a VIP account; without VIP the tap opens the app. */
    @Test
    public void tickingAWidgetRowCompletesTheTaskForVipOnlyOtherwiseOpensTheApp() throws Exception {
        QPlan nine = addPlan("Nine", 9 * 60);
        addPlan("Ten", 10 * 60);
        ShadowAppWidgetManager shadow = shadowOf(AppWidgetManager.getInstance(mApp));
        int id = shadow.createWidget(SWidgets.Provider.class, R.layout.widget_layout_standard);
        // Waits until the first row shows the earliest task.
        Async.until(() -> "Nine".equals(text(shadow.getViewFor(id), R.id.wdg_std_tv_title1)));

        // Without VIP, the box tap only starts MainActivity.
        shadow.getViewFor(id).findViewById(R.id.wdg_std_iv_done1).performClick();
        Intent opened = shadowOf(mApp).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
        // Lets any background work finish, so an unfinished task here means the tap did not
        // complete it.
        Async.settle();
        assertFalse(taskOf(nine).isFinished());
        assertEquals("Nine", text(shadow.getViewFor(id), R.id.wdg_std_tv_title1));

        setVip(true);
        // The refresh re-renders the rows after VIP is set, before the second tap.
        refresh(shadow, id);
        shadow.getViewFor(id).findViewById(R.id.wdg_std_iv_done1).performClick();
        // Once "Nine" is done, "Ten" moves up to the first row.
        Async.until(() -> "Ten".equals(text(shadow.getViewFor(id), R.id.wdg_std_tv_title1)));
        assertTrue(taskOf(nine).isFinished());
        // Only one unfinished task is left, so the second row's frame is hidden.
        assertEquals(View.INVISIBLE, shadow.getViewFor(id).findViewById(R.id.wdg_std_lay_frame2).getVisibility());
        // The activity from the earlier tap was already taken at 156, so null means the VIP tap
        // started nothing.
        assertEquals(null, shadowOf(mApp).getNextStartedActivity());
    }

    // ---- J17 reminders ----

    /**
     * J17: MainActivity's minute alarm ticks at the next whole minute; the tick posts the reminder
     * due now, once, and tapping it opens MainActivity.
     */
    @Test
    public void minuteTickPostsTheDueReminderOnceAndItOpensTheApp() throws Exception {
        shadowOf(mApp).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        int clock = nowClock();
        addPlan("Water the plants", clock);
        startMain();
        // Starting the activity posts nothing; posting waits for the alarm tick.
        assertEquals(0, notifications().size());

        ShadowAlarmManager alarms = shadowOf(mApp.getSystemService(AlarmManager.class));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
        // The trigger is the next whole minute, e.g. 10:15:20.500 floors to 10:15 and becomes
        // 10:16:00.000 in milliseconds.
        assertEquals((System.currentTimeMillis() / 60000 + 1) * 60000, alarm.triggerAtTime);
        // Fires the alarm's PendingIntent; idling the main looper runs whatever it delivered.
        alarm.operation.send();
        ShadowLooper.idleMainLooper();

        List<Notification> posted = notifications();
        assertEquals(1, posted.size());
        Notification n = posted.get(0);
        assertEquals(STimestamp.getClockString(clock), n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Water the plants", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());

        // The tick set the next alarm; its tick finds the reminder already sent today, so the
        // dismissed notification stays away.
        mApp.getSystemService(NotificationManager.class).cancelAll();
        // The first tick must have scheduled another alarm.
        alarm = alarms.peekNextScheduledAlarm();
        assertNotNull(alarm);
        alarm.operation.send();
        ShadowLooper.idleMainLooper();
        assertEquals(0, notifications().size());
    }

    /**
     * J17: the background worker, enqueued as unique periodic work, posts the reminders whose
     * clock lies within (remind - 5, remind + 5] minutes, each once a day, also after a restart.
     */
    @Test
    public void workerPostsRemindersInsideTheWindowOnceADay() throws Exception {
        shadowOf(mApp).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        int clock = nowClock();
        // The window is (remind - 5, remind + 5] around now: remind = clock+5 puts now at remind-5
        // (excluded), clock+4 at remind-4 (included), clock-5 at remind+5 (included), clock-6 at
        // remind+6 (excluded).
        addPlan("five before", clock + 5);
        addPlan("four before", clock + 4);
        addPlan("five after", clock - 5);
        addPlan("six after", clock - 6);

        // The unique work name must hold one enqueued periodic request.
        List<WorkInfo> infos = WorkManager.getInstance(mApp).getWorkInfosForUniqueWork("notifyWork10017").get();
        assertEquals(1, infos.size());
        assertEquals(WorkInfo.State.ENQUEUED, infos.get(0).getState());
        String workerClass = null;
        // WorkManager tags each request with its worker's class name; that tag is used to build
        // the worker by hand.
        for (String tag : infos.get(0).getTags()) {
            if (tag.endsWith("Worker")) workerClass = tag;
        }
        runWorker(workerClass);
        // Sorted, so the order of posting does not matter.
        assertEquals(Arrays.asList("five after", "four before"), notifiedTexts());

        mApp.getSystemService(NotificationManager.class).cancelAll();
        // A second run the same day must not post again.
        runWorker(workerClass);
        // Dropping the notify controller's singleton acts as a process restart: the once-a-day
        // record must survive without the in-memory instance.
        setStatic(SNotifyController.class, "sInstance", null);
        runWorker(workerClass);
        assertEquals(0, notifications().size());
    }

    // ---- J18 the switch ----

    /** J18: the Me tab's switch turns reminders off (nothing posted) and on again. */
    @Test
    public void notificationSwitchTurnsRemindersOffAndOn() throws Exception {
        shadowOf(mApp).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        addPlan("Stretch", nowClock());
        MainActivity main = startMain();
        View switcher = main.findViewById(R.id.sis_me_notification);

        // Reminders start on, so the first click turns them off.
        switcher.performClick();
        assertFalse(SConfigsBase.isNotificationOn());
        // Calls the check directly instead of waiting for an alarm or the worker.
        DataController.checkForNotification(main);
        assertEquals(0, notifications().size());

        switcher.performClick();
        assertTrue(SConfigsBase.isNotificationOn());
        DataController.checkForNotification(main);
        assertEquals(1, notifications().size());
    }

    // ---- helpers ----

    /** MainActivity with its data ready, showing the Me tab. */
    private MainActivity startMain() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Async.settle();
        // Tab 4 is the Me tab, which holds the widget row and the switch.
        main.findViewById(R.id.lay_main_tab4).performClick();
        Async.settle();
        return main;
    }

    private static void refresh(ShadowAppWidgetManager shadow, int id) {
        TextView upd = shadow.getViewFor(id).findViewById(R.id.wdg_std_tv_upd);
        // Clearing the update time lets the wait below detect a new render; the old non-empty text
        // would otherwise end the wait at once.
        upd.setText("");
        shadow.getViewFor(id).findViewById(R.id.wdg_std_iv_refresh).performClick();
        Async.until(() -> text(shadow.getViewFor(id), R.id.wdg_std_tv_upd).length() > 0);
    }

    private void runWorker(String className) throws Exception {
        // The Runnable::run executor makes the worker run on the calling thread, without
        // WorkManager's scheduling.
        WorkerParameters params = new WorkerParameters(UUID.randomUUID(), Data.EMPTY,
                Collections.emptyList(), new WorkerParameters.RuntimeExtras(), 1,
                Runnable::run, null, WorkerFactory.getDefaultWorkerFactory(), null, null);
        ListenableWorker worker = WorkerFactory.getDefaultWorkerFactory()
                .createWorkerWithDefaultFallback(mApp, className, params);
        // doWork is called directly and must report success.
        assertEquals(ListenableWorker.Result.success(), ((Worker) worker).doWork());
    }

    private List<Notification> notifications() {
        return shadowOf(mApp.getSystemService(NotificationManager.class)).getAllNotifications();
    }

    private List<String> notifiedTexts() {
        List<String> texts = new ArrayList<>();
        for (Notification n : notifications()) {
            texts.add(n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        }
        Collections.sort(texts);
        return texts;
    }

    private void tick(QPlan plan) {
        QTask task = taskOf(plan);
        // Marks the task done now; the boolean array lets the callback lambda set a flag.
        task.doneAt = STimestamp.getCurEpoch();
        final boolean[] done = {false};
        mDc.saveTask(task, () -> done[0] = true);
        Async.until(() -> done[0]);
    }

    private QTask taskOf(QPlan plan) {
        // res[1] records that the callback ran, apart from the list it delivered.
        final Object[] res = {null, null};
        mDc.queryTasks(mToday, null, list -> {
            res[0] = list;
            res[1] = true;
        });
        Async.until(() -> res[1] != null);
        for (Object o : (List<?>) res[0]) {
            QTask t = (QTask) o;
            // Tasks are matched to plans by the plan's id.
            if (t.plan.id == plan.id) return t;
        }
        throw new AssertionError("no task of " + plan.title);
    }

    private void exec(String sql) {
        // Opens the app's database file slf.qtodo directly; try-with-resources closes the
        // connection after the statement.
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(mApp.getDatabasePath("slf.qtodo").getPath(),
                null, SQLiteDatabase.OPEN_READWRITE)) {
            db.execSQL(sql);
        }
    }

    private QPlan addPlan(String title, int clock) {
        QPlan p = new QPlan();
        p.title = title;
        p.category = new Category(mDc.getCategories(true).get(0));
        // No repeat and begin = end = today give exactly one task, today.
        p.repeat = 0;
        p.begin = mToday;
        p.end = mToday;
        p.remind = true;
        p.remindClock = clock;
        final boolean[] done = {false};
        mDc.addPlan(p, () -> done[0] = true);
        Async.until(() -> done[0]);
        // addPlan must have assigned the new plan a positive id.
        assertTrue(p.id > 0);
        return p;
    }

    private static int nowClock() {
        // Gives the current clock in the same unit as remindClock.
        return STimestamp.getClock(STimestamp.getCurEpoch());
    }

    /** Tests that compare with the clock start early in a minute, so the minute stays. */
    private static void awayFromMinuteEnd() throws InterruptedException {
        long ms = System.currentTimeMillis() % 60000;
        // Anything past 45 s waits into the next minute, e.g. ms = 50000 sleeps 10200 ms and lands
        // 0.2 s after the minute starts.
        if (ms > 45000) Thread.sleep(60000 - ms + 200);
    }

    private static String text(View root, int id) {
        TextView v = root.findViewById(id);
        return v.getText().toString();
    }

    /**
     * Membership only ever comes from the sign-in service, which has a stand-in here; the test
     * alone makes the current account a signed-in member, and undoes it after each test.
     */
    private static void setVip(boolean vip) throws Exception {
        SUsrAcc acc = SUsrAcc.current();
        setField(acc, "id", vip ? 1 : 0);
        setField(acc, "token", vip ? "test" : null);
        // vipUntil is set 3600 past the current epoch; id 0, a null token and vipUntil 0 undo it.
        setField(acc, "vipUntil", vip ? (int) (STimestamp.getCurEpoch() + 3600) : 0);
    }

    private static void setField(Object o, String name, Object value) throws Exception {
        // getDeclaredField looks only at the runtime class itself, not at inherited fields.
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        f.set(o, value);
    }

    private static void setStatic(Class<?> c, String name, Object value) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        // A null target because the field is static.
        f.set(null, value);
    }
}
