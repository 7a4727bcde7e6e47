package com.velsadex.todo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;


import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.function.Supplier;

/** Test helper for the screen tests: data set-up as the screens' callers do it, and user gestures. */
final class Screens {
    private Screens() {
    }

    /**
     * A new process over this test's fresh application: the controller singleton would otherwise
     * keep the previous test's database and caches. Returns the prepared controller.
     */
    static DataController newProcess() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Field f = DataController.class.getDeclaredField("sInstance");
        f.setAccessible(true);
        f.set(null, null);
        DataController dc = DataController.major(app);
        final boolean[] done = {false};
        dc.prepareData(null, (code, result) -> done[0] = (code == 0));
        Async.until(() -> done[0]);
        return dc;
    }

    static QPlan queryPlan(DataController dc, int id) {
        final Object[] res = {null, null};
        dc.queryPlan(id, plan -> {
            res[0] = plan;
            res[1] = true;
        });
        Async.until(() -> res[1] != null);
        return (QPlan) res[0];
    }

    static void run(Consumer<DataController.ActionCallback> call) {
        final boolean[] done = {false};
        call.accept(() -> done[0] = true);
        Async.until(() -> done[0]);
    }

    /** A plan as the editor makes it; remindClock < 0 turns the reminder off. */
    static QPlan plan(String title, Category category, int repeat, int repeatVal, int begin, int end,
                      int remindClock) {
        QPlan p = new QPlan();
        p.title = title;
        p.category = new Category(category);
        p.repeat = repeat;
        p.repeatVal = repeatVal;
        p.begin = begin;
        p.end = end;
        p.remind = remindClock >= 0;
        p.remindClock = remindClock;
        return p;
    }

    static QPlan addPlan(DataController dc, QPlan p) {
        run(cb -> dc.addPlan(p, cb));
        assertTrue(p.id > 0);
        return p;
    }

    /** Ticks the plan's task of the day, as the check icon does. */
    static void tick(DataController dc, QPlan p, int day) {
        final Object[] res = {null};
        dc.queryTasks(day, null, list -> res[0] = list);
        Async.until(() -> res[0] != null);
        for (Object o : (List<?>) res[0]) {
            QTask t = (QTask) o;
            if (t.plan.id == p.id) {
                t.doneAt = System.currentTimeMillis() / 1000;
                run(cb -> dc.saveTask(t, cb));
                return;
            }
        }
        throw new AssertionError("no task of " + p.title + " on " + day);
    }

    // ---- the database file itself, through a second connection ----

    static long value(String sql, Object... args) {
        String[] a = new String[args.length];
        for (int i = 0; i < args.length; i++) a[i] = String.valueOf(args[i]);
        Context app = RuntimeEnvironment.getApplication();
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("slf.qtodo").getPath(), null,
                SQLiteDatabase.OPEN_READONLY); Cursor c = db.rawQuery(sql, a)) {
            return c.moveToFirst() ? c.getLong(0) : -1;
        }
    }

    // ---- waiting and looking ----

    /** Waits until the value equals expected; on time-out reports the last value seen. */
    static <T> void waitFor(T expected, Supplier<T> actual) {
        try {
            Async.until(() -> expected.equals(actual.get()));
        } catch (AssertionError e) {
            assertEquals(expected, actual.get());
        }
    }

    /** Lets the main looper's clock run on, for delayed posts. */
    static void later(long ms) {
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static String text(FragmentActivity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    /** The resource id the image view's drawable was made from, 0 for none. */
    static int image(ImageView iv) {
        Drawable d = iv.getDrawable();
        return d == null ? 0 : shadowOf(d).getCreatedFromResId();
    }

    /** Every descendant with the id, in drawing order (the rows of a list). */
    static List<View> all(View root, int id) {
        List<View> found = new ArrayList<>();
        collect(root, id, found);
        return found;
    }

    private static void collect(View v, int id, List<View> found) {
        if (v.getId() == id) found.add(v);
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), id, found);
        }
    }

    static List<String> texts(View root, int id) {
        List<String> texts = new ArrayList<>();
        for (View v : all(root, id)) {
            if (v instanceof TextView) texts.add(((TextView) v).getText().toString());
        }
        return texts;
    }

    // ---- gestures ----

    /** A tap as a user can make it: only on a shown, enabled view. */
    static void click(View v) {
        assertTrue("not shown: " + v, v.isShown());
        assertTrue("not enabled: " + v, v.isEnabled());
        v.performClick();
    }

    static void click(FragmentActivity a, int id) {
        click(a.findViewById(id));
    }

    static void tap(View v, float x, float y) {
        long t = SystemClock.uptimeMillis();
        touch(v, t, t, MotionEvent.ACTION_DOWN, x, y);
        touch(v, t, t + 50, MotionEvent.ACTION_UP, x, y);
    }

    /** A sideways drag across the view, from fromX to toX (px). */
    static void swipe(View v, float fromX, float toX, float y) {
        swipe(v, fromX, toX, y, MotionEvent.ACTION_UP);
    }

    /** The same drag, ended by endAction: ACTION_CANCEL is the system taking the gesture away. */
    static void swipe(View v, float fromX, float toX, float y, int endAction) {
        long t = SystemClock.uptimeMillis();
        touch(v, t, t, MotionEvent.ACTION_DOWN, fromX, y);
        for (int i = 1; i <= 10; i++) {
            touch(v, t, t + i * 10, MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * i / 10, y);
        }
        touch(v, t, t + 110, endAction, toX, y);
    }

    private static void touch(View v, long down, long at, int action, float x, float y) {
        MotionEvent e = MotionEvent.obtain(down, at, action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    /** The dialog shown under the tag (the slib dialogs are DialogFragments). */
    static Dialog dialog(FragmentActivity a, String tag) {
        Async.until(() -> a.getSupportFragmentManager().findFragmentByTag(tag) != null);
        DialogFragment f = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag(tag);
        Async.until(() -> f.getDialog() != null && f.getDialog().isShowing());
        return f.getDialog();
    }

    static float dp(float dp) {
        return dp * RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().density;
    }
}
