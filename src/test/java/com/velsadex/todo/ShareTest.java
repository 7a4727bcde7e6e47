package com.velsadex.todo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.velsadex.slib.calendar.STimestamp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * J13 share a day's path, J14 share a plan's progress (both as an image through the app's
 * FileProvider), J15 share the app. Every date is relative to the real today.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareTest {
    private Application mApp;
    private DataController mDc;
    private int mToday;

    @Before
    public void setUp() throws Exception {
        mApp = RuntimeEnvironment.getApplication();
        mDc = Screens.newProcess();
        // FileProvider keeps each authority's roots in a static cache, the cache dir of an
        // earlier test's application among them.
        Field f = FileProvider.class.getDeclaredField("sCache");
        f.setAccessible(true);
        ((Map<?, ?>) f.get(null)).clear();
        mToday = STimestamp.getDepoch();
    }

    /**
     * J13: the Recap tab's top button opens the day's path; sharing hands out a PNG of it, with the
     * "with you N days" line counted from the first plan's creation (3 days 1 hour ago: day 4).
     * As on the Recap tab, only the last task row covers the line below it.
     */
    @Test
    public void recapTopButtonSharesTheDaysPathAsAnImage() throws Exception {
        addPlan(0, mToday, mToday, "Water the plants");
        addPlan(0, mToday, mToday, "Read");
        addPlan(0, mToday, mToday, "Run");
        exec("UPDATE plans SET cre_at = " + (STimestamp.getCurEpoch() - 3 * 86400 - 3600));
        MainActivity main = startMain();
        main.findViewById(R.id.lay_main_tab3).performClick();
        Async.settle();
        List<Boolean> tails = List.of(false, false, true);
        assertEquals(tails, tailCovers(main.findViewById(R.id.slv_path_list)));
        main.findViewById(R.id.sib_main_top_btn).performClick();

        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(PathShareActivity.class.getName(), open.getComponent().getClassName());
        PathShareActivity share = Robolectric.buildActivity(PathShareActivity.class, open).setup().get();
        Async.until(() -> share.findViewById(R.id.slib_sha_tv_share).isEnabled());
        assertTrue(texts(share.findViewById(R.id.slv_psh_list)).contains("Water the plants"));
        assertEquals(mApp.getString(R.string.slib_with_you_info).replace("XX", "4"), info(share));
        assertEquals(tails, tailCovers(share.findViewById(R.id.slv_psh_list)));

        assertSharedImage(share);
    }

    /**
     * J14: the plan details' share button opens the plan's progress (stats from its tasks);
     * sharing hands out a PNG of it, the month arrows hidden only while it is drawn.
     */
    @Test
    public void planShareButtonSharesThePlansProgressAsAnImage() throws Exception {
        QPlan plan = addPlan(1, mToday - 3, mToday - 3, "Read");
        exec("UPDATE records SET fin_at = " + STimestamp.getCurEpoch() + " WHERE depoch = " + (mToday - 1));
        exec("UPDATE plans SET cre_at = " + (STimestamp.getCurEpoch() - 9 * 86400 - 3600));
        Intent view = new Intent(mApp, ViewActivity.class).putExtra("EXTRA_PLAN_ID", plan.id);
        ViewActivity details = Robolectric.buildActivity(ViewActivity.class, view).setup().get();
        Async.settle();
        details.findViewById(R.id.sib_view_share).performClick();

        Intent open = shadowOf(details).getNextStartedActivity();
        assertEquals(ViewShareActivity.class.getName(), open.getComponent().getClassName());
        ViewShareActivity share = Robolectric.buildActivity(ViewShareActivity.class, open).setup().get();
        Async.until(() -> share.findViewById(R.id.slib_sha_tv_share).isEnabled());
        assertEquals("Read", text(share, R.id.tv_vws_name));
        assertEquals("4", text(share, R.id.tv_vws_total));
        assertEquals("1", text(share, R.id.tv_vws_finished));
        assertEquals("3", text(share, R.id.tv_vws_unfinished));
        assertEquals(mApp.getString(R.string.in_progress), text(share, R.id.tv_vws_status));
        assertEquals(mApp.getString(R.string.slib_with_you_info).replace("XX", "10"), info(share));

        assertSharedImage(share);
        assertEquals(View.VISIBLE, share.findViewById(R.id.sib_vws_prev).getVisibility());
        assertEquals(View.VISIBLE, share.findViewById(R.id.sib_vws_next).getVisibility());
    }

    /**
     * J14: a one-time plan that begins tomorrow has no task yet; its share screen still loads,
     * without a status, and a first day with the app shows the logo text instead of a count.
     */
    @Test
    public void planShareOfAPlanWithoutTasksYetLoadsWithLogoText() {
        QPlan plan = addPlan(0, mToday + 1, mToday + 1, "Tomorrow");
        Intent open = new Intent(mApp, ViewShareActivity.class).putExtra("EXTRA_PLAN_ID", plan.id);
        ViewShareActivity share = Robolectric.buildActivity(ViewShareActivity.class, open).setup().get();
        Async.until(() -> share.findViewById(R.id.slib_sha_tv_share).isEnabled());
        assertEquals("0", text(share, R.id.tv_vws_total));
        assertEquals(View.INVISIBLE, share.findViewById(R.id.tv_vws_status).getVisibility());
        assertEquals(mApp.getString(R.string.text_logo), info(share));

        // One begun yesterday whose task the day's check-in has not added yet: unfinished.
        QPlan begun = addPlan(0, mToday - 1, mToday - 1, "Yesterday");
        exec("DELETE FROM records WHERE plan_id = " + begun.id);
        open.putExtra("EXTRA_PLAN_ID", begun.id);
        ViewShareActivity begunShare = Robolectric.buildActivity(ViewShareActivity.class, open).setup().get();
        Async.until(() -> begunShare.findViewById(R.id.slib_sha_tv_share).isEnabled());
        assertEquals("0", text(begunShare, R.id.tv_vws_total));
        assertEquals(mApp.getString(R.string.unfinished), text(begunShare, R.id.tv_vws_status));
    }

    /** J15: the Me tab's share row offers the app's share text through a chooser. */
    @Test
    public void meShareRowSharesTheAppsText() {
        MainActivity main = startMain();
        main.findViewById(R.id.lay_main_tab4).performClick();
        Async.settle();
        main.findViewById(R.id.lay_me_share).performClick();

        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals(mApp.getString(R.string.share_title), send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(mApp.getString(R.string.share_content), send.getStringExtra(Intent.EXTRA_TEXT));
    }

    // ---- helpers ----

    /**
     * Taps Share and checks what leaves the app: a chooser over ACTION_SEND of a PNG behind a
     * content uri that the receiver may read, and that reads back as the drawn screen.
     */
    private void assertSharedImage(Activity share) throws Exception {
        View capture = share.findViewById(R.id.slib_sha_lay_capture);
        share.findViewById(R.id.slib_sha_tv_share).performClick();
        Intent chooser = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/png", send.getType());
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        assertEquals(mApp.getPackageName() + ".fileprovider", uri.getAuthority());

        // Read as the receiving app would. The stream is left open: closing a ParcelFileDescriptor
        // under Robolectric needs an --add-opens of java.io that the build does not pass.
        InputStream in = mApp.getContentResolver().openInputStream(uri);
        byte[] bytes = in.readAllBytes();
        assertEquals((byte) 0x89, bytes[0]);
        assertEquals("PNG", new String(bytes, 1, 3, "US-ASCII"));
        Bitmap png = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        assertNotNull(png);
        assertEquals(capture.getWidth(), png.getWidth());
        assertEquals(capture.getHeight(), png.getHeight());
        Set<Integer> colours = new HashSet<>();
        for (int y = 0; y < png.getHeight(); y += 4) {
            for (int x = 0; x < png.getWidth(); x += 4) colours.add(png.getPixel(x, y));
        }
        assertTrue("blank image", colours.size() > 2);
    }

    private MainActivity startMain() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Async.settle();
        return main;
    }

    private QPlan addPlan(int repeat, int begin, int end, String title) {
        QPlan p = new QPlan();
        p.title = title;
        p.category = new Category(mDc.getCategories(true).get(0));
        p.repeat = repeat;
        p.repeatVal = 1;
        p.begin = begin;
        p.end = end;
        p.remind = true;
        p.remindClock = 9 * 60;
        final boolean[] done = {false};
        mDc.addPlan(p, () -> done[0] = true);
        Async.until(() -> done[0]);
        assertTrue(p.id > 0);
        return p;
    }

    private void exec(String sql) {
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(mApp.getDatabasePath("slf.qtodo").getPath(),
                null, SQLiteDatabase.OPEN_READWRITE)) {
            db.execSQL(sql);
        }
    }

    private static String info(Activity a) {
        return text(a, R.id.slib_sha_tv_info);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** For each task row of a path list: whether its tail cover hides the line below it. */
    private static List<Boolean> tailCovers(View list) {
        List<Boolean> out = new ArrayList<>();
        for (View v : Screens.all(list, R.id.item_v_tail_cover)) out.add(v.getVisibility() == View.VISIBLE);
        return out;
    }

    private static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        if (v instanceof TextView) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) out.addAll(texts(g.getChildAt(i)));
        }
        return out;
    }
}
