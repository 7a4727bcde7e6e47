/*
 * Drives MainActivity under Robolectric the way a user would and checks the screen after each
 * step. setUp gives each test a fresh DataController from Screens, the category list and today as
 * an epoch day. Tests seed plans through Screens.addPlan before building the activity, so the
 * first list load already sees them. Loading is asynchronous, so every check on text, lists or
 * icons waits through Screens.waitFor on a supplier or follows Async.settle. Database effects are
 * read back with raw SQL through Screens.value.
 */
package com.velsadex.todo;

import static com.velsadex.todo.Screens.addPlan;
import static com.velsadex.todo.Screens.all;
import static com.velsadex.todo.Screens.click;
import static com.velsadex.todo.Screens.dialog;
import static com.velsadex.todo.Screens.dp;
import static com.velsadex.todo.Screens.image;
import static com.velsadex.todo.Screens.later;
import static com.velsadex.todo.Screens.plan;
import static com.velsadex.todo.Screens.text;
import static com.velsadex.todo.Screens.texts;
import static com.velsadex.todo.Screens.value;
import static com.velsadex.todo.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.velsadex.slib.calendar.SStatusController;
import com.velsadex.slib.calendar.STimestamp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The main screen as a user drives it: launch and tabs (J1), the Today tab's day, calendar,
 * picker and category filter (J3), and ticking a task on a Today row (J4).
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    private DataController mDc;
    private List<Category> mCats;
    /**
     * Today as an epoch day: LocalDate.ofEpochDay(t) is compared with the picker's date, so t - 1
     * is yesterday and t + 7 is a week on.
     */
    private int mToday;

    @Before
    public void setUp() throws Exception {
        mDc = Screens.newProcess();
        // Tests pick categories by index (0, 1, 2), so they depend on this list's order.
        mCats = mDc.getCategories(true);
        mToday = STimestamp.getDepoch();
    }

    /** J1: the launcher opens Today; each tab shows its page, and title, top button and tabs follow. */
    @Test
    public void launchOpensTodayAndEachTabShowsItsPageWithTitleTopButtonAndColours() {
        // setup() runs the launcher through create, start and resume. It is expected to start
        // MainActivity and finish itself.
        Activity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        Intent next = shadowOf(launch).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(launch.isFinishing());

        // Building MainActivity from the launcher's own intent keeps whatever that intent carries.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, next).setup();
        MainActivity main = controller.get();
        String date = STimestamp.getDepochDateString(mToday, true);
        // The title is filled asynchronously, so the test waits for today's date string before
        // checking pages.
        waitFor(date, () -> text(main, R.id.tv_main_title));
        // Parallel arrays indexed by tab position 0..3. tops[3] is 0 because the Me tab has no top
        // button, which assertTabs checks as no drawable and no click listener.
        int[] pages = {R.id.cv_todo_cal, R.id.ctb_plan_bar, R.id.cb_path_bar, R.id.lay_me_stat};
        int[] tops = {R.drawable.img_stat, R.drawable.img_stat, R.drawable.img_share_to, 0};
        String[] titles = {date, "Plans", "Recap", "Me"};
        int[] tabs = {R.id.lay_main_tab1, R.id.lay_main_tab2, R.id.lay_main_tab3, R.id.lay_main_tab4};
        assertTabs(main, 0, pages, tops[0]);

        // Visits tabs 1, 2 and 3, then ends on 0, so switching back to Today is covered and Today
        // is selected for the top-button click.
        for (int tab : new int[] {1, 2, 3, 0}) {
            click(main, tabs[tab]);
            waitFor(titles[tab], () -> text(main, R.id.tv_main_title));
            // Lets pending work finish after the title changes, so visibility and icons are
            // checked in their final state.
            Async.settle();
            assertTabs(main, tab, pages, tops[tab]);
        }
        // Today's top button opens the statistics.
        click(main, R.id.sib_main_top_btn);
        assertEquals(StatActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // Recreated (a rotation): Today again, as the only page, not beside the restored ones.
        MainActivity again = controller.recreate().get();
        waitFor(date, () -> text(again, R.id.tv_main_title));
        Async.settle();
        // Exactly one PageFragment means the restored fragments were not kept beside a fresh Today
        // page.
        assertEquals(1, again.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof PageFragment).count());
        assertTabs(again, 0, pages, tops[0]);
    }

    /**
     * For each of the four tabs, checks that only cur's page is shown. Its icon must be the _h
     * drawable and its text the major colour, and the others must use _d and the sub colour. Then
     * the top button must show topIcon and have a listener exactly when topIcon is nonzero.
     */
    private void assertTabs(MainActivity main, int cur, int[] pages, int topIcon) {
        int[] ivs = {R.id.iv_main_tab1, R.id.iv_main_tab2, R.id.iv_main_tab3, R.id.iv_main_tab4};
        int[] tvs = {R.id.tv_main_tab1, R.id.tv_main_tab2, R.id.tv_main_tab3, R.id.tv_main_tab4};
        int[] on = {R.drawable.img_tab_today_h, R.drawable.img_tab_plan_h, R.drawable.img_tab_recap_h,
                R.drawable.img_tab_me_h};
        int[] off = {R.drawable.img_tab_today_d, R.drawable.img_tab_plan_d, R.drawable.img_tab_recap_d,
                R.drawable.img_tab_me_d};
        for (int i = 0; i < 4; i++) {
            View page = main.findViewById(pages[i]);
            // A page missing from the hierarchy counts as hidden, which passes for every tab but
            // cur.
            assertEquals("page " + i, i == cur, page != null && page.isShown());
            assertEquals("icon " + i, i == cur ? on[i] : off[i], image(main.findViewById(ivs[i])));
            int color = ContextCompat.getColor(main, i == cur ? R.color.colorTabMajorText : R.color.colorTabSubText);
            assertEquals("text colour " + i, color, ((TextView) main.findViewById(tvs[i])).getCurrentTextColor());
        }
        ImageView top = main.findViewById(R.id.sib_main_top_btn);
        assertEquals(topIcon, image(top));
        assertEquals(topIcon != 0, top.hasOnClickListeners());
    }

    /** J3: the selected day's tasks, through the date picker, the today button, the filter and paging. */
    @Test
    public void todayTabShowsTheTasksOfThePickedPagedOrFilteredDay() {
        // Daily (work) starts three days back and, by the checks below, still lists today and next
        // week. Call (life) is only on yesterday and Shop (life) only on today.
        final int t = mToday;
        Category work = mCats.get(1), life = mCats.get(2);
        addPlan(mDc, plan("Daily", work, 1, 1, t - 3, t - 3, -1));
        addPlan(mDc, plan("Call", life, 0, 0, t - 1, t - 1, -1));
        addPlan(mDc, plan("Shop", life, 0, 0, t, t, -1));

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View list = main.findViewById(R.id.slv_todo_list);
        // Row order is not under test here, so titles are sorted before comparing.
        waitFor(Arrays.asList("Daily", "Shop"), () -> sorted(texts(list, R.id.item_stv_title)));
        assertEquals(STimestamp.getDepochDateString(t, true), text(main, R.id.tv_main_title));
        // On the current day the today button is invisible. It shows once another day is selected.
        assertEquals(View.INVISIBLE, main.findViewById(R.id.tv_todo_today).getVisibility());
        // The month label follows the first day of the selected week, not the day itself. If
        // today's week began in the previous month, that earlier month is expected.
        assertEquals(STimestamp.getDepYearMonthString(STimestamp.getWeekBeginDepoch(t), false),
                text(main, R.id.tv_todo_ym));

        // The title opens the date picker; yesterday's tasks are both overdue.
        click(main, R.id.tv_main_title);
        Dialog picker = dialog(main, "SDatePicker");
        DatePicker dp = picker.findViewById(R.id.slib_dpd_dp_picker);
        // DatePicker months are zero-based, hence the + 1 when comparing with LocalDate.
        assertEquals(LocalDate.ofEpochDay(t), LocalDate.of(dp.getYear(), dp.getMonth() + 1, dp.getDayOfMonth()));
        LocalDate y = LocalDate.ofEpochDay(t - 1);
        // updateDate also takes a zero-based month, so one is subtracted from getMonthValue.
        dp.updateDate(y.getYear(), y.getMonthValue() - 1, y.getDayOfMonth());
        click(picker.findViewById(R.id.slib_dpd_stb_ok));
        waitFor(Arrays.asList("Call", "Daily"), () -> sorted(texts(list, R.id.item_stv_title)));
        assertEquals(STimestamp.getDepochDateString(t - 1, true), text(main, R.id.tv_main_title));
        // Every row's item_v_bg_in band must be visible on the past day, and none on today.
        for (View band : all(list, R.id.item_v_bg_in)) {
            assertEquals(View.VISIBLE, band.getVisibility());
        }

        // The today button jumps back to the current day and hides itself again.
        click(main, R.id.tv_todo_today);
        waitFor(Arrays.asList("Daily", "Shop"), () -> sorted(texts(list, R.id.item_stv_title)));
        assertEquals(View.INVISIBLE, main.findViewById(R.id.tv_todo_today).getVisibility());
        for (View band : all(list, R.id.item_v_bg_in)) {
            assertEquals(View.INVISIBLE, band.getVisibility());
        }

        // The category bar filters, and its choice becomes the new plan's category.
        click(categoryTab(main, life.getName()));
        // Filtered to life, only Shop remains today; Call belongs to yesterday.
        waitFor(Arrays.asList("Shop"), () -> texts(list, R.id.item_stv_title));
        click(main, R.id.sib_main_add);
        Intent add = shadowOf(main).getNextStartedActivity();
        assertEquals(EditPlanActivity.class.getName(), add.getComponent().getClassName());
        // The add intent carries the filtered category's id under EXTRA_CATEGORY_ID. The default 0
        // is what a missing extra would give.
        assertEquals(life.id, add.getIntExtra("EXTRA_CATEGORY_ID", 0));
        // Selecting All drops the filter, and the calendar steps below rely on the unfiltered
        // list.
        click(categoryTab(main, "All"));
        waitFor(Arrays.asList("Daily", "Shop"), () -> sorted(texts(list, R.id.item_stv_title)));

        // Swiping the week calendar shows next week; a day there lists the repeating plan alone.
        View cal = main.findViewById(R.id.cv_todo_cal);
        float w = cal.getWidth();
        // The week row is hit 28 + 22 dp below the calendar's top padding. The same y serves both
        // the swipe and the tap.
        float rowY = cal.getPaddingTop() + dp(28) + dp(22);
        // A right-to-left swipe, from 90% to 10% of the width, moves one week forward.
        Screens.swipe(cal, w * 0.9f, w * 0.1f, rowY);
        int next = STimestamp.getWeekBeginDepoch(t) + 7;
        waitFor(STimestamp.getDepYearMonthString(next, false), () -> text(main, R.id.tv_todo_ym));
        // Seven equal cells sit inside 5 dp side margins, so x = 5 dp + 3.5 cells is the centre of
        // the fourth cell, day next + 3. For a width of 700 px with dp(5) = 5 px, cellW = 690 / 7
        // ≈ 98.6 and the tap lands near x = 350.
        float cellW = (w - 2 * dp(5)) / 7;
        Screens.tap(cal, dp(5) + cellW * 3.5f, rowY);
        waitFor(STimestamp.getDepochDateString(next + 3, true), () -> text(main, R.id.tv_main_title));
        // Shop and Call are tied to other days, so only the repeating Daily is listed.
        waitFor(Arrays.asList("Daily"), () -> texts(list, R.id.item_stv_title));
        assertEquals(View.VISIBLE, main.findViewById(R.id.tv_todo_today).getVisibility());
    }

    /**
     * Returns the tab in the Today category bar whose first child's text equals name. It fails the
     * test with an AssertionError when no tab matches.
     */
    private static View categoryTab(MainActivity main, String name) {
        ViewGroup bar = main.findViewById(R.id.ctb_todo_bar).findViewById(R.id.lay_ctbv_container);
        for (int i = 0; i < bar.getChildCount(); i++) {
            ViewGroup tab = (ViewGroup) bar.getChildAt(i);
            if (((TextView) tab.getChildAt(0)).getText().toString().equals(name)) return tab;
        }
        throw new AssertionError("no category tab " + name);
    }

    /** J4: a Today row's check icon stores the finish time and the day's stats, and clears them again. */
    @Test
    public void tickingATodayRowStoresItsFinishAndUntickingClearsIt() {
        final int t = mToday;
        // Both plans are in category 0 and on today only. Read is expected first while unticked.
        Category chk = mCats.get(0);
        QPlan read = addPlan(mDc, plan("Read", chk, 0, 0, t, t, 1439));
        addPlan(mDc, plan("Walk", chk, 0, 0, t, t, -1));

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View list = main.findViewById(R.id.slv_todo_list);
        waitFor(Arrays.asList("Read", "Walk"), () -> texts(list, R.id.item_stv_title));
        // Read is first while unticked, so index 0 is its check icon.
        ImageView check = (ImageView) all(list, R.id.item_iv_done).get(0);
        assertEquals(R.drawable.img_task_chkbox, image(check));

        click(check);
        // Right after the tap the icon shows the highlighted _h drawable, before the re-sort.
        waitFor(R.drawable.img_task_done_h, () -> image(check));
        // Ticking writes a records row for Read today with fin_at > 0, and sets completed to 1 in
        // the stats row for the same plan and day.
        assertEquals(1, value("SELECT COUNT(*) FROM records WHERE plan_id = ? AND depoch = ? AND fin_at > 0",
                read.id, t));
        assertEquals(1, value("SELECT completed FROM stats WHERE plan_id = ? AND depoch = ?", read.id, t));
        // After the short highlight the list is re-sorted: the done task goes last, dimmed.
        later(200);
        waitFor(Arrays.asList("Walk", "Read"), () -> texts(list, R.id.item_stv_title));
        // Read has moved to index 1, and its icon is now the grey _g drawable.
        ImageView done = (ImageView) all(list, R.id.item_iv_done).get(1);
        assertEquals(R.drawable.img_task_done_g, image(done));
        assertEquals(ContextCompat.getColor(main, R.color.colorItemMainDimText),
                ((TextView) all(list, R.id.item_stv_title).get(1)).getCurrentTextColor());
        // The per-day value from SStatusController.major() is expected to be 2 after the tick and
        // 1 after the untick.
        waitFor(2, () -> SStatusController.major().get(t));

        // Unticking puts Read first again with the empty checkbox. It leaves no finished record
        // for the plan on any day and sets completed to 0.
        click(done);
        waitFor(Arrays.asList("Read", "Walk"), () -> texts(list, R.id.item_stv_title));
        assertEquals(R.drawable.img_task_chkbox, image((ImageView) all(list, R.id.item_iv_done).get(0)));
        assertEquals(0, value("SELECT COUNT(*) FROM records WHERE plan_id = ? AND fin_at > 0", read.id));
        assertEquals(0, value("SELECT completed FROM stats WHERE plan_id = ? AND depoch = ?", read.id, t));
        waitFor(1, () -> SStatusController.major().get(t));
    }

    /**
     * Returns a sorted copy and leaves the input list unchanged.
     */
    private static List<String> sorted(List<String> list) {
        List<String> copy = new ArrayList<>(list);
        Collections.sort(copy);
        return copy;
    }
}
