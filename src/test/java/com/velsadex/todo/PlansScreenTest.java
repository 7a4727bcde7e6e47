/*
 * Exercises the Plans tab, the archived list and plan deletion under Robolectric, driving rows
 * with synthetic taps and drags dispatched to the list view and checking the option panel, the
 * prompts and the stored rows. Plans are added through DataController, usually starting yesterday
 * or today, and the tests assert the resulting lists by title. The static helpers find a list's
 * rows and cards by walking a fixed view nesting and turn fractions of a card's width into list
 * coordinates, so a change to the row layout affects every test here.
 */
package com.velsadex.todo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velsadex.slib.calendar.STimestamp;
import com.velsadex.slib.widget.SPromptWindow;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** J7-J9: the Plans tab, archiving and the archived list, deleting a plan. */
@RunWith(RobolectricTestRunner.class)
public class PlansScreenTest {
    /**
     * Controller from Screens.newProcess, recreated before each test.
     */
    private DataController mDc;
    /**
     * Today's day number; the plan dates below are offsets from it.
     */
    private int mToday;

    @Before
    public void setUp() throws Exception {
        mDc = Screens.newProcess();
        mToday = STimestamp.getDepoch();
    }

    /** J7: finished block collapsed under its header, tap toggles it; a swipe opens the options, the mask closes them. */
    @Test
    public void plansTabListsFinishedAndActivePlansAndSwipeOpensOptions() {
        // Daily begins yesterday; Once is a one-time plan today; Other sits in the second
        // category.
        QPlan daily = addPlan("Daily", 1, 1, mToday - 1, 0);
        QPlan once = addPlan("Once", 0, 0, mToday, 0);
        addPlan("Other", 1, 1, mToday, 1);
        // Ticking the one-time plan today moves it into the finished block.
        Screens.tick(mDc, once, mToday);

        MainActivity main = openPlansTab();
        PlanListView list = main.findViewById(R.id.slv_plan_list);
        // header, line, two actives
        assertEquals(4, rows(list).size());
        // The header shows the finished label with the count of finished plans, here 1.
        assertEquals(main.getString(R.string.finished_list_label) + " (1)", Screens.text(rows(list).get(0), R.id.item_tv_num));
        assertEquals(List.of("Daily", "Other"), titles(list));

        // Tapping the header expands the block, so "Once" is listed first.
        Screens.click(rows(list).get(0));
        assertEquals(List.of("Once", "Daily", "Other"), titles(list));
        View finishedRow = rows(list).get(1);
        assertEquals(View.VISIBLE, finishedRow.findViewById(R.id.item_iv_done).getVisibility());
        // A finished row shows the done icon and dims its title; an active row hides the icon.
        assertEquals(main.getColor(R.color.colorItemMainDimText),
                ((TextView) finishedRow.findViewById(R.id.item_stv_title)).getCurrentTextColor());
        assertEquals(View.GONE, rows(list).get(3).findViewById(R.id.item_iv_done).getVisibility());
        Screens.click(rows(list).get(0));
        assertEquals(List.of("Daily", "Other"), titles(list));

        // The category bar filters: the second category has only "Other".
        ViewGroup bar = main.findViewById(R.id.ctb_plan_bar).findViewById(R.id.lay_ctbv_container);
        // The bar child at index 2 selects the second category.
        Screens.click(bar.getChildAt(2));
        assertEquals(List.of("Other"), titles(list));
        Screens.click(bar.getChildAt(0));
        assertEquals(List.of("Daily", "Other"), titles(list));

        View panel = main.findViewById(R.id.lay_plan_opt_btns);
        View mask = main.findViewById(R.id.v_plan_menu_mask);
        View dailyRow = rows(list).get(2);
        // A swipe needs the card laid out, because its distance is half the card's width.
        Async.until(() -> card(dailyRow).getWidth() > 0);
        swipeLeft(dailyRow);
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals(View.VISIBLE, mask.getVisibility());
        // The panel lies over the swiped row.
        assertEquals(list.getY() + dailyRow.getTop(), panel.getY(), 0.5f);
        Async.settle();
        assertTrue(card(dailyRow).getTranslationX() < 0);

        // Clicking the mask hides panel and mask and slides the card back to 0.
        Screens.click(mask);
        Async.settle();
        assertEquals(View.INVISIBLE, panel.getVisibility());
        assertEquals(View.INVISIBLE, mask.getVisibility());
        assertEquals(0f, card(dailyRow).getTranslationX(), 0.01f);

        // A short drag snaps back; a plain tap opens the plan's details.
        drag(dailyRow, -20);
        Async.settle();
        assertEquals(View.INVISIBLE, panel.getVisibility());
        // A tap at 30 percent of the width opens ViewActivity with the plan's id.
        tap(dailyRow, 0.3f);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(ViewActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(daily.id, next.getIntExtra("EXTRA_PLAN_ID", 0));
        // The top button opens the statistics.
        Screens.click(main.findViewById(R.id.sib_main_top_btn));
        assertEquals(StatActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // A drag that the system cancels settles the card rather than leaving it part-way.
        drag(dailyRow, -40, MotionEvent.ACTION_CANCEL);
        Async.settle();
        assertEquals(0f, card(dailyRow).getTranslationX(), 0.01f);
        // A swipe that starts on a clickable part of the card opens it too.
        card(dailyRow).findViewById(R.id.item_stv_title).setClickable(true);
        swipeLeft(dailyRow);
        assertEquals(View.VISIBLE, panel.getVisibility());
    }

    /** J8: archive from the options, the Me row opens the archived list, unarchive brings the plan back. */
    @Test
    public void archivedPlanLeavesThePlansTabAndUnarchivingBringsItBack() {
        addPlan("Keep", 1, 1, mToday - 2, 0);
        QPlan shelve = addPlan("Shelve", 1, 1, mToday - 2, 0);
        // Ticking yesterday gives the archived row its "completed 1 days" text later.
        Screens.tick(mDc, shelve, mToday - 1);
        QPlan other = addPlan("Other", 1, 1, mToday - 2, 1);
        // Screens.run waits for the callback, so Other is archived before main opens.
        Screens.run(cb -> mDc.setArchived(other, true, cb));
        MainActivity main = openPlansTab();
        PlanListView list = main.findViewById(R.id.slv_plan_list);
        assertEquals(List.of("Keep", "Shelve"), titles(list));

        // The tap in the right 40 dp opens the options as a swipe does.
        View row = rows(list).get(1);
        // A tap at 95 percent of the width opens the options.
        tap(row, 0.95f);
        assertEquals(View.VISIBLE, main.findViewById(R.id.lay_plan_opt_btns).getVisibility());
        // The first option archives the plan and shows the tip.
        Screens.click(main.findViewById(R.id.v_plan_opt_btn1));
        assertEquals(View.VISIBLE, main.findViewById(R.id.ttv_plan_tip).getVisibility());
        Async.until(() -> titles(list).equals(List.of("Keep")));
        assertEquals(View.INVISIBLE, main.findViewById(R.id.lay_plan_opt_btns).getVisibility());
        // archived is stored as the text 'true'.
        assertEquals(1, Screens.value("SELECT COUNT(*) FROM plans WHERE archived = 'true' AND id = " + shelve.id));
        assertFalse(ids(mDc.getActivePlans(null)).contains(shelve.id));

        // Tab 4 holds the Me page with its archived-plans row.
        Screens.click(main.findViewById(R.id.lay_main_tab4));
        Async.until(() -> main.findViewById(R.id.lay_me_archived) != null);
        Screens.click(main.findViewById(R.id.lay_me_archived));
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(ArchivedPlanActivity.class.getName(), next.getComponent().getClassName());
        ArchivedPlanActivity arch = Robolectric.buildActivity(ArchivedPlanActivity.class, next).setup().get();
        PlanListView archList = arch.findViewById(R.id.slv_arch_list);
        // The archived list shows both archived plans: Other and Shelve.
        Async.until(() -> titles(archList).equals(List.of("Other", "Shelve")));
        // The category bar filters the archived plans.
        Screens.click(((ViewGroup) arch.findViewById(R.id.lay_ctbv_container)).getChildAt(1));
        Async.until(() -> titles(archList).equals(List.of("Shelve")));
        View archRow = rows(archList).get(0);
        assertEquals(arch.getString(R.string.completed) + " 1" + arch.getString(R.string.days),
                Screens.text(archRow, R.id.item_tv_time));

        Async.until(() -> card(archRow).getWidth() > 0);
        swipeLeft(archRow);
        assertEquals(View.VISIBLE, arch.findViewById(R.id.lay_arch_opt_btns).getVisibility());
        // The second option unarchives the plan, which leaves the filtered list empty.
        Screens.click(arch.findViewById(R.id.v_arch_opt_btn2));
        Async.until(() -> rows(archList).isEmpty());
        // The list's second child is the empty-state text.
        TextView empty = (TextView) archList.getChildAt(1);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(arch.getString(R.string.slib_no_data), empty.getText().toString());
        assertEquals(View.INVISIBLE, arch.findViewById(R.id.lay_arch_opt_btns).getVisibility());
        // Only Other stays archived; Shelve is back among the active plans.
        assertEquals(1, Screens.value("SELECT COUNT(*) FROM plans WHERE archived = 'true'"));
        assertTrue(ids(mDc.getActivePlans(null)).contains(shelve.id));
    }

    /** J9 on the Plans tab: Cancel, a tap on the mask and Back keep the plan; only OK deletes it with its tasks. */
    @Test
    public void deletingFromThePlansTabNeedsOk() {
        QPlan gone = addPlan("Gone", 1, 1, mToday - 1, 0);
        addPlan("Kept", 1, 1, mToday - 1, 0);
        MainActivity main = openPlansTab();
        PlanListView list = main.findViewById(R.id.slv_plan_list);

        // Row 0 is Gone, the first plan added.
        openOptions(list, 0);
        Screens.click(main.findViewById(R.id.v_plan_opt_del));
        assertEquals(main.getString(R.string.del_confirm_question), shownPrompt(main));
        // Cancel closes the prompt.
        Screens.click(main.findViewById(R.id.slib_prw_stb_cancel));
        assertNull(shownPrompt(main));

        openOptions(list, 0);
        Screens.click(main.findViewById(R.id.v_plan_opt_del));
        // A click on the prompt window itself, outside its buttons, closes it too.
        Screens.click(prompt(main));
        assertNull(shownPrompt(main));

        openOptions(list, 0);
        Screens.click(main.findViewById(R.id.v_plan_opt_del));
        // Back closes the prompt without finishing main.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertNull(shownPrompt(main));
        assertFalse(main.isFinishing());
        Async.settle();
        assertEquals(List.of("Gone", "Kept"), titles(list));
        // After the three dismissals both plans are still stored.
        assertEquals(2, Screens.value("SELECT COUNT(*) FROM plans"));

        openOptions(list, 0);
        Screens.click(main.findViewById(R.id.v_plan_opt_del));
        // OK deletes the plan with its records and stats rows.
        Screens.click(main.findViewById(R.id.slib_prw_stb_ok));
        Async.until(() -> titles(list).equals(List.of("Kept")));
        assertEquals(0, Screens.value("SELECT COUNT(*) FROM plans WHERE id = " + gone.id));
        assertEquals(0, Screens.value("SELECT COUNT(*) FROM records WHERE plan_id = " + gone.id));
        assertEquals(0, Screens.value("SELECT COUNT(*) FROM stats WHERE plan_id = " + gone.id));
        // The two records left belong to Kept, since Gone has none.
        assertEquals(2, Screens.value("SELECT COUNT(*) FROM records"));
    }

    /** J9 from the editor opened by the edit option (result 6 removes the row), and from the archived list. */
    @Test
    public void deletingFromTheEditorAndTheArchivedList() {
        // Edited is in the second category; its id and category travel in the edit intent.
        QPlan edited = addPlan("Edited", 1, 1, mToday - 1, 1);
        QPlan archived = addPlan("Archived", 1, 1, mToday - 1, 0);
        Screens.run(cb -> mDc.setArchived(archived, true, cb));
        MainActivity main = openPlansTab();
        PlanListView list = main.findViewById(R.id.slv_plan_list);

        // With Archived hidden, row 0 is Edited.
        openOptions(list, 0);
        // The second option opens the editor for that row.
        Screens.click(main.findViewById(R.id.v_plan_opt_btn2));
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(EditPlanActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(edited.id, intent.getIntExtra("EXTRA_PLAN_ID", 0));
        assertEquals(edited.category.id, intent.getIntExtra("EXTRA_CATEGORY_ID", 0));
        EditPlanActivity editor = Robolectric.buildActivity(EditPlanActivity.class, intent).setup().get();
        Async.until(() -> "Edited".equals(((TextView) editor.findViewById(R.id.ste_epl_input)).getText().toString()));
        Screens.click(editor.findViewById(R.id.stb_epl_del));
        assertEquals(editor.getString(R.string.del_confirm_question), shownPrompt(editor));
        Screens.click(editor.findViewById(R.id.slib_prw_stb_ok));
        Async.until(editor::isFinishing);
        // Deleting from the editor ends with result code 6.
        assertEquals(6, shadowOf(editor).getResultCode());
        assertEquals(0, Screens.value("SELECT COUNT(*) FROM plans WHERE id = " + edited.id));
        assertEquals(0, Screens.value("SELECT COUNT(*) FROM records WHERE plan_id = " + edited.id));
        // Passing 6 back to main removes the row; the list then shows the not-found text.
        shadowOf(main).receiveResult(intent, 6, null);
        Async.until(() -> rows(list).isEmpty());
        assertEquals(main.getString(R.string.not_found_plan), ((TextView) list.getChildAt(1)).getText().toString());

        // The archived list is opened directly, without going through the Me tab.
        ArchivedPlanActivity arch = Robolectric.buildActivity(ArchivedPlanActivity.class).setup().get();
        PlanListView archList = arch.findViewById(R.id.slv_arch_list);
        Async.until(() -> titles(archList).equals(List.of("Archived")));
        openOptions(archList, 0);
        Screens.click(arch.findViewById(R.id.v_arch_opt_del));
        Screens.click(arch.findViewById(R.id.slib_prw_stb_ok));
        Async.until(() -> rows(archList).isEmpty());
        TextView empty = (TextView) archList.getChildAt(1);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(arch.getString(R.string.slib_no_data), empty.getText().toString());
        assertEquals(0, Screens.value("SELECT COUNT(*) FROM plans"));
        // Both plans are gone, along with every record.
        assertEquals(0, Screens.value("SELECT COUNT(*) FROM records"));
    }

    // ---- helpers ----

    /** Opens the options of the row at pos by the tap in its right 40 dp. */
    private static void openOptions(PlanListView list, int pos) {
        // Waits for the card's width, because the tap position depends on it.
        View row = rows(list).get(pos);
        Async.until(() -> card(row).getWidth() > 0);
        tap(row, 0.95f);
    }

    /** The title of the prompt on screen, or null. */
    private static String shownPrompt(Activity a) {
        // Returns null when no prompt title view is in the activity.
        TextView title = a.findViewById(R.id.slib_prw_tv_title);
        return title == null ? null : title.getText().toString();
    }

    private static SPromptWindow prompt(Activity a) {
        // Walks up from the prompt's title to the enclosing SPromptWindow.
        View v = a.findViewById(R.id.slib_prw_tv_title);
        while (!(v instanceof SPromptWindow)) v = (View) v.getParent();
        return (SPromptWindow) v;
    }

    private static List<Integer> ids(List<QPlan> plans) {
        List<Integer> ids = new ArrayList<>();
        for (QPlan p : plans) ids.add(p.id);
        return ids;
    }

    /**
     * Begin and end are both begin, with clock 600; the category is picked by index from a fresh
     * getCategories(true).
     */
    private QPlan addPlan(String title, int repeat, int repeatVal, int begin, int catIndex) {
        return Screens.addPlan(mDc, Screens.plan(title, mDc.getCategories(true).get(catIndex), repeat, repeatVal,
                begin, begin, 600));
    }

    private MainActivity openPlansTab() {
        // Opens main, switches to tab 2 and waits until the plan list is laid out with a height.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Async.settle();
        Screens.click(main.findViewById(R.id.lay_main_tab2));
        Async.until(() -> main.findViewById(R.id.slv_plan_list) != null
                && ((View) main.findViewById(R.id.slv_plan_list)).getHeight() > 0);
        return main;
    }

    /** The row views of a list, in order (the tail spacer excluded). */
    static List<View> rows(View list) {
        // The list's first child, then that child's first child, holds the rows.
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
            // Rows without a title view, such as the header and its line, are skipped.
            if (tv != null) titles.add(tv.getText().toString());
        }
        return titles;
    }

    static PlanCardView card(View row) {
        // The card inside a row carries the id item_lay_item.
        return row.findViewById(R.id.item_lay_item);
    }

    /**
     * A finger on the card drags sideways by dx and lifts. The gestures go to the list, which
     * passes them through its scroll view and the row to the card.
     */
    static void drag(View row, float dx) {
        // A drag that ends with ACTION_UP.
        drag(row, dx, MotionEvent.ACTION_UP);
    }

    static void drag(View row, float dx, int endAction) {
        PlanCardView c = card(row);
        // The finger starts at 60 percent of the card's width.
        float[] at = inList(c, 0.6f);
        // The gesture goes to the list, three levels above the row.
        Screens.swipe(listOf(row), at[0], at[0] + dx, at[1], endAction);
    }

    static void swipeLeft(View row) {
        // A left drag of half the card's width, enough to open the options.
        drag(row, -card(row).getWidth() * 0.5f);
    }

    /** A tap at a fraction of the card's width. */
    static void tap(View row, float fraction) {
        // The point is turned into list coordinates before it is sent to the list.
        float[] at = inList(card(row), fraction);
        Screens.tap(listOf(row), at[0], at[1]);
    }

    private static View listOf(View row) {
        // The row's parent is the container, then the scroll view, then the list.
        return (View) row.getParent().getParent().getParent();
    }

    /** A point of the card (at a fraction of its width, half its height) in list coordinates. */
    private static float[] inList(View card, float fraction) {
        int[] l = new int[2], c = new int[2];
        ((View) card.getParent().getParent().getParent().getParent()).getLocationInWindow(l);
        card.getLocationInWindow(c);
        // The card's window position minus that of its fourth ancestor, plus the width fraction
        // and half the height.
        return new float[] {c[0] - l[0] + card.getWidth() * fraction, c[1] - l[1] + card.getHeight() / 2f};
    }
}
