package com.velsadex.todo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velsadex.slib.calendar.STimestamp;
import com.velsadex.slib.info.SConfigsBase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/** J7-J9: the Plans tab, archiving and the archived list, deleting a plan. */
@RunWith(RobolectricTestRunner.class)
public class PlansScreenTest {
    private DataController mDc;
    private int mToday;

    @Before
    public void setUp() throws Exception {
        // Each test has a fresh application and database; the singletons are rebuilt on them.
        SConfigsBase.sSp = null;
        SConfigsBase.load(RuntimeEnvironment.getApplication());
        Field f = DataController.class.getDeclaredField("sInstance");
        f.setAccessible(true);
        f.set(null, null);
        mDc = DataController.major(RuntimeEnvironment.getApplication());
        mToday = STimestamp.getDepoch();
        final boolean[] done = {false};
        mDc.prepareData(null, (code, result) -> done[0] = true);
        Async.until(() -> done[0]);
    }

    /** J7: finished block collapsed under its header, tap toggles it; a swipe opens the options, the mask closes them. */
    @Test
    public void plansTabListsFinishedAndActivePlansAndSwipeOpensOptions() {
        QPlan daily = addPlan("Daily", 1, 1, mToday - 1, 0);
        QPlan once = addPlan("Once", 0, 0, mToday, 0);
        addPlan("Other", 1, 1, mToday, 1);
        tickToday(once);

        MainActivity main = openPlansTab();
        PlanListView list = main.findViewById(R.id.slv_plan_list);
        // header, line, two actives
        assertEquals(4, rows(list).size());
        assertEquals(main.getString(R.string.finished_list_label) + " (1)", text(rows(list).get(0), R.id.item_tv_num));
        assertEquals(List.of("Daily", "Other"), titles(list));

        rows(list).get(0).performClick();
        assertEquals(List.of("Once", "Daily", "Other"), titles(list));
        View finishedRow = rows(list).get(1);
        assertEquals(View.VISIBLE, finishedRow.findViewById(R.id.item_iv_done).getVisibility());
        assertEquals(main.getColor(R.color.colorItemMainDimText),
                ((TextView) finishedRow.findViewById(R.id.item_stv_title)).getCurrentTextColor());
        assertEquals(View.GONE, rows(list).get(3).findViewById(R.id.item_iv_done).getVisibility());
        rows(list).get(0).performClick();
        assertEquals(List.of("Daily", "Other"), titles(list));

        // The category bar filters: the second category has only "Other".
        ViewGroup bar = main.findViewById(R.id.ctb_plan_bar).findViewById(R.id.lay_ctbv_container);
        bar.getChildAt(2).performClick();
        assertEquals(List.of("Other"), titles(list));
        bar.getChildAt(0).performClick();
        assertEquals(List.of("Daily", "Other"), titles(list));

        View panel = main.findViewById(R.id.lay_plan_opt_btns);
        View mask = main.findViewById(R.id.v_plan_menu_mask);
        View dailyRow = rows(list).get(2);
        swipeLeft(dailyRow);
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals(View.VISIBLE, mask.getVisibility());
        Async.settle();
        assertTrue(card(dailyRow).getTranslationX() < 0);

        mask.performClick();
        Async.settle();
        assertEquals(View.INVISIBLE, panel.getVisibility());
        assertEquals(View.INVISIBLE, mask.getVisibility());
        assertEquals(0f, card(dailyRow).getTranslationX(), 0.01f);

        // A short drag snaps back; a plain tap opens the plan's details.
        drag(dailyRow, -20);
        Async.settle();
        assertEquals(View.INVISIBLE, panel.getVisibility());
        tap(dailyRow, 0.3f);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(ViewActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(daily.id, next.getIntExtra("EXTRA_PLAN_ID", 0));
    }

    // ---- helpers ----

    private QPlan addPlan(String title, int repeat, int repeatVal, int begin, int catIndex) {
        QPlan p = new QPlan();
        p.title = title;
        p.category = new Category(mDc.getCategories(true).get(catIndex));
        p.repeat = repeat;
        p.repeatVal = repeatVal;
        p.begin = begin;
        p.end = begin;
        p.remindClock = 600;
        run(cb -> mDc.addPlan(p, cb));
        assertTrue(p.id > 0);
        return p;
    }

    private void tickToday(QPlan plan) {
        final Object[] res = {null};
        mDc.queryTasks(mToday, null, l -> res[0] = l);
        Async.until(() -> res[0] != null);
        for (Object o : (List<?>) res[0]) {
            QTask t = (QTask) o;
            if (t.plan.id == plan.id) {
                t.doneAt = STimestamp.getCurEpoch();
                run(cb -> mDc.saveTask(t, cb));
            }
        }
    }

    private static void run(Consumer<DataController.ActionCallback> call) {
        final boolean[] done = {false};
        call.accept(() -> done[0] = true);
        Async.until(() -> done[0]);
    }

    private MainActivity openPlansTab() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Async.settle();
        main.findViewById(R.id.lay_main_tab2).performClick();
        Async.until(() -> main.findViewById(R.id.slv_plan_list) != null
                && ((View) main.findViewById(R.id.slv_plan_list)).getHeight() > 0);
        return main;
    }

    /** The row views of a list, in order (the tail spacer excluded). */
    static List<View> rows(View list) {
        ViewGroup container = (ViewGroup) ((ViewGroup) ((ViewGroup) list).getChildAt(0)).getChildAt(0);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < container.getChildCount(); i++) {
            View v = container.getChildAt(i);
            // The tail spacer is a bare View.
            if (v.getClass() != View.class) rows.add(v);
        }
        return rows;
    }

    static List<String> titles(View list) {
        List<String> titles = new ArrayList<>();
        for (View row : rows(list)) {
            TextView tv = row.findViewById(R.id.item_stv_title);
            if (tv != null) titles.add(tv.getText().toString());
        }
        return titles;
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    static PlanCardView card(View row) {
        return row.findViewById(R.id.item_lay_item);
    }

    /** A finger on the card drags left by dx (negative) over 100 ms and lifts. */
    static void drag(View row, float dx) {
        PlanCardView c = card(row);
        float x = c.getWidth() * 0.6f, y = c.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        send(c, t, t, MotionEvent.ACTION_DOWN, x, y);
        for (int i = 1; i <= 5; i++) {
            send(c, t, t + i * 20, MotionEvent.ACTION_MOVE, x + dx * i / 5, y);
        }
        send(c, t, t + 100, MotionEvent.ACTION_UP, x + dx, y);
    }

    static void swipeLeft(View row) {
        drag(row, -card(row).getWidth() * 0.5f);
    }

    /** A tap at a fraction of the card's width. */
    static void tap(View row, float at) {
        PlanCardView c = card(row);
        float x = c.getWidth() * at, y = c.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        send(c, t, t, MotionEvent.ACTION_DOWN, x, y);
        send(c, t, t + 50, MotionEvent.ACTION_UP, x, y);
    }

    private static void send(View v, long down, long at, int action, float x, float y) {
        MotionEvent e = MotionEvent.obtain(down, at, action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    private static int count(String sql) {
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(
                RuntimeEnvironment.getApplication().getDatabasePath("slf.qtodo").getPath(), null,
                SQLiteDatabase.OPEN_READONLY);
             Cursor c = db.rawQuery(sql, null)) {
            return c.moveToFirst() ? c.getInt(0) : -1;
        }
    }
}
