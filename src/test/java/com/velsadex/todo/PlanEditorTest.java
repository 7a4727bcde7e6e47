/*
 * Drives the plan editor (EditPlanActivity) and the plan details screen (ViewActivity) under
 * Robolectric by clicking views, filling dialogs and feeding activity results by hand, then checks
 * what is shown and what lands in the slf.qtodo database. Each test starts from a fresh
 * DataController and expresses every date as an offset from today's day number. The private
 * helpers build the activities, pick dates, tap calendar cells and read the stored rows read-only,
 * so the database is checked independently of the app's own queries.
 */
package com.velsadex.todo;

import static com.velsadex.todo.Screens.addPlan;
import static com.velsadex.todo.Screens.click;
import static com.velsadex.todo.Screens.dialog;
import static com.velsadex.todo.Screens.dp;
import static com.velsadex.todo.Screens.image;
import static com.velsadex.todo.Screens.later;
import static com.velsadex.todo.Screens.plan;
import static com.velsadex.todo.Screens.text;
import static com.velsadex.todo.Screens.texts;
import static com.velsadex.todo.Screens.tick;
import static com.velsadex.todo.Screens.value;
import static com.velsadex.todo.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.TimePicker;

import com.velsadex.slib.activity.STextInputActivity;
import com.velsadex.slib.calendar.STimestamp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The plan editor (J5) and the plan details screen (J6) with its day card's check icon (J4), driven
 * as a user does, checked against the stored rows.
 */
@RunWith(RobolectricTestRunner.class)
public class PlanEditorTest {
    /**
     * Controller from Screens.newProcess, recreated before every test; the helpers that add and
     * tick plans write through it.
     */
    private DataController mDc;
    /**
     * Categories as returned by getCategories(true); the tests use index 0 as the default category
     * and index 1 as a second one.
     */
    private List<Category> mCats;
    /**
     * Today's day number; every date below is today plus or minus a number of days, so the tests
     * do not depend on the calendar date.
     */
    private int mToday;

    @Before
    public void setUp() throws Exception {
        mDc = Screens.newProcess();
        mCats = mDc.getCategories(true);
        mToday = STimestamp.getDepoch();
    }

    /** J5: the add button's editor sets every field, the note through the text screen, and creates the plan. */
    @Test
    public void addButtonEditorCreatesAPlanWithEveryField() {
        final int t = mToday;
        // Main is built and settled first so the add button is live; the intent it starts is
        // reused at the end to hand the result back.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Async.settle();
        click(main, R.id.sib_main_add);
        Intent open = shadowOf(main).getNextStartedActivity();
        EditPlanActivity ed = Robolectric.buildActivity(EditPlanActivity.class, open).setup().get();
        // The editor fills its form asynchronously, so the test waits for the title before it
        // checks the defaults of a new plan: a Create label, a hidden delete button and the
        // Default category.
        waitFor("New plan", () -> text(ed, R.id.tv_epl_title));
        assertEquals("Create", text(ed, R.id.stb_epl_done));
        assertEquals(View.GONE, ed.findViewById(R.id.stb_epl_del).getVisibility());
        assertEquals("Default", text(ed, R.id.tv_epl_category));

        ((EditText) ed.findViewById(R.id.ste_epl_input)).setText("Swim");

        // A new category from the bubble's last row.
        click(ed, R.id.tv_epl_category);
        ViewGroup rows = listRows(ed.findViewById(R.id.slv_ctb_list));
        // The last row of the category bubble is the one that opens EditCategoryDialog.
        click(rows.getChildAt(rows.getChildCount() - 1));
        Dialog cat = dialog(ed, "EditCategoryDialog");
        // Done stays invisible while the new category's name is empty.
        assertEquals(View.INVISIBLE, cat.findViewById(R.id.ect_dlg_stb_done).getVisibility());
        ((EditText) cat.findViewById(R.id.ect_dlg_ste_input)).setText("Sport");
        click(cat.findViewById(R.id.ect_dlg_stb_done));
        waitFor("Sport", () -> text(ed, R.id.tv_epl_category));
        // The new category's id is read from the table so it can be compared with the plan's
        // cat_id below.
        long sport = value("SELECT id FROM categories WHERE name = ?", "Sport");
        assertFalse(ed.findViewById(R.id.ctb_epl_cat_bub).isShown());

        // Weekly, Sunday to Thursday.
        click(ed, R.id.lay_epl_repeat);
        click(ed, R.id.lay_rpb_2);
        click(ed, R.id.lay_rpb_w0);
        click(ed, R.id.lay_rpb_w5);
        // 0x1f is 31, the repeat_val expected in the stored row, with repeat type 2.
        assertEquals(QPlan.getRepeatString(ed, 2, 0x1f), text(ed, R.id.tv_epl_repeat));

        // From two days ago to a month ahead.
        click(ed, R.id.lay_epl_range);
        // Choosing a range reveals the end row, which stays hidden for a single day.
        assertTrue(ed.findViewById(R.id.lay_epl_end).isShown());
        pickDate(ed, R.id.lay_epl_begin, t - 2);
        pickDate(ed, R.id.lay_epl_end, t + 30);
        assertEquals(STimestamp.getDepochDateString(t - 2, false), text(ed, R.id.tv_epl_begin));
        assertEquals(STimestamp.getDepochDateString(t + 30, false), text(ed, R.id.tv_epl_end));

        // The reminder switch hides and shows time and tone; 7:30 and the third tone.
        click(ed, R.id.sis_epl_reminder);
        assertFalse(ed.findViewById(R.id.lay_epl_time).isShown());
        assertFalse(ed.findViewById(R.id.lay_epl_ringtone).isShown());
        click(ed, R.id.sis_epl_reminder);
        click(ed, R.id.lay_epl_time);
        Dialog time = dialog(ed, "STimePickerDlg");
        TimePicker tp = time.findViewById(R.id.slib_tpd_tp_picker);
        tp.setHour(7);
        tp.setMinute(30);
        click(time.findViewById(R.id.slib_tpd_stb_ok));
        // 7 hours and 30 minutes give 7 * 60 + 30 = 450 minutes, the value stored as remind_clock.
        assertEquals(STimestamp.getClockString(450), text(ed, R.id.tv_epl_time));
        click(ed, R.id.lay_epl_ringtone);
        Dialog tone = dialog(ed, "SNumberPickerDlg");
        // The dialog can hold several columns; the first picker found under the columns layout is
        // the tone list.
        NumberPicker np = (NumberPicker) Screens.all(tone.findViewById(R.id.slib_npd_lay_columns),
                R.id.slib_npd_np_picker).get(0);
        // Tone indexes run from 0 to one less than the number of tone ids.
        assertEquals(Configs.getToneIdArray().length - 1, np.getMaxValue());
        np.setValue(2);
        // NumberPicker.setValue does not notify the listener, so the test fires onValueChange
        // itself, as a user scroll would.
        shadowOf(np).getOnValueChangeListener().onValueChange(np, 0, 2);
        click(tone.findViewById(R.id.slib_npd_stb_ok));
        assertEquals(ed.getString(Configs.getToneName(2)), text(ed, R.id.tv_epl_ringtone));
        // Confirming a tone also makes it the default reminder tone.
        assertEquals(2, Configs.getDefReminderRingtone());

        // The fourth colour, and a note typed on the text screen.
        ViewGroup swatches = (ViewGroup) ((ViewGroup) ed.findViewById(R.id.bsb_epl_bg)).getChildAt(0);
        // The child at index 3 + 1 of the swatch row is clicked; the stored bg for it is 3.
        click(swatches.getChildAt(3 + 1));
        click(ed, R.id.stb_epl_note);
        // The note button starts STextInputActivity; the test builds that activity from the same
        // intent.
        Intent noteIntent = shadowOf(ed).getNextStartedActivity();
        STextInputActivity input = Robolectric.buildActivity(STextInputActivity.class, noteIntent).setup().get();
        ((EditText) input.findViewById(R.id.slib_tia_et_text)).setText("Bring a towel");
        click(input, R.id.slib_tia_tv_done);
        assertTrue(input.isFinishing());
        // Robolectric does not deliver the result by itself, so the text screen's code and data
        // are passed back to the editor by hand.
        shadowOf(ed).receiveResult(noteIntent, shadowOf(input).getResultCode(), shadowOf(input).getResultIntent());
        assertEquals("Bring a towel", text(ed, R.id.stb_epl_note));

        click(ed, R.id.stb_epl_done);
        // Saving finishes the editor asynchronously; result code 1 follows a create.
        Async.until(ed::isFinishing);
        assertEquals(1, shadowOf(ed).getResultCode());

        List<String> row = row("SELECT title, cat_id, repeat, repeat_val, begin, end, remind, remind_clock, " +
                "remind_tone, bg, note, archived FROM plans");
        // Booleans come back as the text "true" and "false", and numbers as strings, because row
        // reads each column with getString.
        assertEquals(Arrays.asList("Swim", "" + sport, "2", "31", "" + (t - 2), "" + (t + 30), "true", "450",
                "2", "3", "Bring a towel", "false"), row);
        // Only one plan exists, so the query returns its id.
        int planId = (int) value("SELECT id FROM plans");
        List<Integer> days = new ArrayList<>();
        // Records are expected only from the begin day up to today, on days whose weekday number
        // is at most 4; none are expected for the days after today.
        for (int d = t - 2; d <= t; d++) {
            if (STimestamp.getDepochWeekday(d) <= 4) days.add(d);
        }
        assertEquals(days, taskDays(planId));

        // Back on Today the page is refreshed: the new category has its tab, and the new plan is
        // listed when it falls on today.
        shadowOf(main).receiveResult(open, 1, null);
        View bar = main.findViewById(R.id.ctb_todo_bar);
        Async.until(() -> texts(bar, View.NO_ID).contains("Sport"));
        // Whether "Swim" is listed depends on whether today is one of the plan's weekdays.
        List<String> expected = days.contains(t) ? Arrays.asList("Swim") : new ArrayList<>();
        waitFor(expected, () -> texts(main.findViewById(R.id.slv_todo_list), R.id.item_stv_title));
    }

    /** J5 checks: Done needs a title; the end stays after the begin; counts stay within 1 to 999. */
    @Test
    public void editorKeepsDoneOffWithoutTitleEndAfterBeginAndCountsInRange() {
        final int t = mToday;
        // editor(0) opens a new plan and waits until the delete button is gone.
        EditPlanActivity ed = editor(0);
        View done = ed.findViewById(R.id.stb_epl_done);
        EditText title = ed.findViewById(R.id.ste_epl_input);
        // Done is enabled by any non-empty title; a single space counts.
        assertFalse(done.isEnabled());
        title.setText("Trip");
        assertTrue(done.isEnabled());
        title.setText("");
        assertFalse(done.isEnabled());
        title.setText(" ");
        assertTrue(done.isEnabled());
        title.setText("Trip");

        // A begin after the end pushes the end to the next day; the end picker starts there.
        click(ed, R.id.lay_epl_range);
        pickDate(ed, R.id.lay_epl_end, t + 3);
        // A begin of t + 5 after the end of t + 3 moves the end to t + 6, the day after the begin.
        pickDate(ed, R.id.lay_epl_begin, t + 5);
        assertEquals(STimestamp.getDepochDateString(t + 6, false), text(ed, R.id.tv_epl_end));
        click(ed, R.id.lay_epl_end);
        Dialog picker = dialog(ed, "SDatePicker");
        DatePicker dp = picker.findViewById(R.id.slib_dpd_dp_picker);
        // The end picker's minimum date is the start of t + 6 in milliseconds, and it opens on
        // that day.
        assertEquals(STimestamp.getDayBeginEpoch(t + 6) * 1000L, dp.getMinDate());
        assertEquals(LocalDate.ofEpochDay(t + 6), LocalDate.of(dp.getYear(), dp.getMonth() + 1, dp.getDayOfMonth()));
        LocalDate before = LocalDate.ofEpochDay(t + 4);
        // Asking for t + 4, before the minimum, still leaves the end at t + 6 after OK.
        dp.updateDate(before.getYear(), before.getMonthValue() - 1, before.getDayOfMonth());
        click(picker.findViewById(R.id.slib_dpd_stb_ok));
        assertEquals(STimestamp.getDepochDateString(t + 6, false), text(ed, R.id.tv_epl_end));

        // Each repeat type shows its own values: none when one-time, a count, or the weekdays.
        click(ed, R.id.lay_epl_repeat);
        int[] types = {R.id.lay_rpb_0, R.id.lay_rpb_1, R.id.lay_rpb_2, R.id.lay_rpb_3, R.id.lay_rpb_4};
        // Types 0 to 4 are clicked in turn; each shows its default value, the count panel for
        // types 1, 3 and 4, and the weekday panel for type 2.
        for (int type = 0; type < types.length; type++) {
            click(ed, types[type]);
            assertEquals(QPlan.getRepeatString(ed, type, QPlan.getDefRepeatVal(type)), text(ed, R.id.tv_epl_repeat));
            assertEquals(type == 1 || type == 3 || type == 4, ed.findViewById(R.id.lay_rpb_vals134).isShown());
            assertEquals(type == 2, ed.findViewById(R.id.lay_rpb_vals2).isShown());
        }

        // Counts: presets, plus and minus, never below 1 nor above 999.
        click(ed, R.id.lay_rpb_1);
        // The minus button starts out invisible for type 1's default count.
        assertEquals(View.INVISIBLE, ed.findViewById(R.id.lay_rpb_sub).getVisibility());
        // The preset 10 followed by one minus gives 9.
        click(ed, R.id.lay_rpb_v10);
        click(ed, R.id.lay_rpb_sub);
        assertEquals(QPlan.getRepeatString(ed, 1, 9), text(ed, R.id.tv_epl_repeat));
        // 990 plus clicks take the count from 9 to 999, where the plus button hides.
        for (int i = 9; i < 999; i++) {
            click(ed, R.id.lay_rpb_add);
        }
        assertEquals(View.INVISIBLE, ed.findViewById(R.id.lay_rpb_add).getVisibility());
        assertEquals(QPlan.getRepeatString(ed, 1, 999), text(ed, R.id.tv_epl_repeat));
        click(ed, R.id.lay_rpb_v2);
        assertEquals(QPlan.getRepeatString(ed, 1, 2), text(ed, R.id.tv_epl_repeat));
        // Tapping the form closes the bubble.
        click(ed, R.id.lay_epl_frame);
        assertFalse(ed.findViewById(R.id.rtb_epl_repeat_bub).isShown());

        // Back to a single day: the plan is stored with end = begin.
        click(ed, R.id.lay_epl_single);
        assertFalse(ed.findViewById(R.id.lay_epl_end).isShown());
        click(done);
        Async.until(ed::isFinishing);
        assertEquals(Arrays.asList("Trip", "1", "2", "" + (t + 5), "" + (t + 5)),
                row("SELECT title, repeat, repeat_val, begin, end FROM plans"));
    }

    /** J5 edit: the editor shows the stored plan; Cancel keeps it as it was, Save stores the changes. */
    @Test
    public void editingAPlanShowsItCancelKeepsItAndSaveStoresTheChanges() {
        final int t = mToday;
        Category work = mCats.get(1);
        // Plan "Gym" in the second category: repeat 1 with value 2, from t - 2 to t + 10, clock
        // 600.
        QPlan p = plan("Gym", work, 1, 2, t - 2, t + 10, 600);
        p.bg = 2;
        p.note = "Legs";
        addPlan(mDc, p);

        // A colour tapped while the plan is still loading is ignored; the plan then loads.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditPlanActivity.class);
        // The controller is only resumed, not made visible, so the plan may still be loading when
        // the swatch is clicked.
        ActivityController<EditPlanActivity> loading = Robolectric.buildActivity(EditPlanActivity.class,
                intent.putExtra("EXTRA_PLAN_ID", p.id)).create().start().resume();
        View decor = loading.get().getWindow().getDecorView();
        // The decor view is measured and laid out by hand at 480 by 800 so the swatch can take a
        // click before the activity is visible.
        decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 480, 800);
        ((ViewGroup) ((ViewGroup) decor.findViewById(R.id.bsb_epl_bg)).getChildAt(0)).getChildAt(2).performClick();
        EditPlanActivity loaded = loading.visible().get();
        waitFor("Gym", () -> text(loaded, R.id.ste_epl_input));

        // A second editor on the same plan checks the form once loading is complete.
        EditPlanActivity ed = editor(p.id);
        waitFor("Edit plan", () -> text(ed, R.id.tv_epl_title));
        assertEquals("Save", text(ed, R.id.stb_epl_done));
        assertTrue(ed.findViewById(R.id.stb_epl_del).isShown());
        assertEquals("Gym", text(ed, R.id.ste_epl_input));
        assertEquals(work.getName(), text(ed, R.id.tv_epl_category));
        assertEquals(p.getRepeatString(ed), text(ed, R.id.tv_epl_repeat));
        assertEquals(STimestamp.getDepochDateString(t - 2, false), text(ed, R.id.tv_epl_begin));
        assertTrue(ed.findViewById(R.id.lay_epl_end).isShown());
        assertEquals(STimestamp.getDepochDateString(t + 10, false), text(ed, R.id.tv_epl_end));
        // The stored clock of 600 is shown through getClockString.
        assertEquals(STimestamp.getClockString(600), text(ed, R.id.tv_epl_time));
        assertEquals("Legs", text(ed, R.id.stb_epl_note));

        // Cancel: nothing changes, neither stored nor shown.
        ((EditText) ed.findViewById(R.id.ste_epl_input)).setText("Run");
        // Cancel ends with result code 2; neither the table nor queryPlan sees the typed "Run".
        click(ed, R.id.sib_epl_cancel);
        assertTrue(ed.isFinishing());
        assertEquals(2, shadowOf(ed).getResultCode());
        assertEquals(Arrays.asList("Gym"), row("SELECT title FROM plans"));
        assertEquals("Gym", Screens.queryPlan(mDc, p.id).title);

        // Save: the new title and category; the dates stay.
        EditPlanActivity again = editor(p.id);
        waitFor("Gym", () -> text(again, R.id.ste_epl_input));
        ((EditText) again.findViewById(R.id.ste_epl_input)).setText("Run");
        click(again, R.id.tv_epl_category);
        ViewGroup rows = listRows(again.findViewById(R.id.slv_ctb_list));
        // Row 0 of the bubble is Default, stored as cat_id 0.
        click(rows.getChildAt(0));
        assertEquals("Default", text(again, R.id.tv_epl_category));
        click(again, R.id.stb_epl_done);
        Async.until(again::isFinishing);
        assertEquals(1, shadowOf(again).getResultCode());
        assertEquals(Arrays.asList("Run", "0", "" + (t - 2), "" + (t + 10)),
                row("SELECT title, cat_id, begin, end FROM plans"));
    }

    /** J6 + J4: details show counts, percent and the selected day's card; its check icon ticks the day. */
    @Test
    public void detailsShowProgressAndTheDayCardTicksTheDay() throws Exception {
        final int t = mToday;
        // One plan, repeat 1 with value 1, begun 40 days ago; begin and end are both t - 40.
        QPlan p = addPlan(mDc, plan("Stretch", mCats.get(0), 1, 1, t - 40, t - 40, -1));
        // Two of its days are ticked in the past.
        tick(mDc, p, t - 40);
        tick(mDc, p, t - 39);

        ViewActivity view = details(p.id);
        // The total of 41 counts the days from t - 40 to t inclusive.
        waitFor("41", () -> text(view, R.id.tv_view_total));
        assertEquals("Stretch", text(view, R.id.tv_view_name));
        assertEquals(p.getRepeatString(view), text(view, R.id.tv_view_schedule));
        assertEquals("In progress", text(view, R.id.tv_view_status));
        // With integer division, 2 * 100 / 41 = 4 percent, and 41 - 2 = 39 days are left
        // unfinished.
        assertProgress(view, 2, 39, 2 * 100 / 41);
        assertEquals(STimestamp.getDepYearMonthString(t, false), text(view, R.id.tv_view_ym));
        assertEquals("Selected date: " + STimestamp.getDepochDateString(t, false), text(view, R.id.tv_view_sel_date));
        assertTrue(view.findViewById(R.id.lay_view_card).isShown());

        ImageView check = view.findViewById(R.id.iv_view_card_done);
        assertEquals(R.drawable.img_task_chkbox, image(check));
        click(check);
        // The icon first turns to img_task_done_h; after later(200) it is img_task_done_g.
        waitFor(R.drawable.img_task_done_h, () -> image(check));
        later(200);
        waitFor("3", () -> text(view, R.id.tv_view_finished));
        // Ticking today gives 3 finished, 38 unfinished and 3 * 100 / 41 = 7 percent.
        assertProgress(view, 3, 38, 3 * 100 / 41);
        assertEquals(R.drawable.img_task_done_g, image(check));
        // The tick writes a record with fin_at above 0 and sets completed to 1 in stats for today.
        assertEquals(1, value("SELECT COUNT(*) FROM records WHERE plan_id = ? AND depoch = ? AND fin_at > 0", p.id, t));
        assertEquals(1, value("SELECT completed FROM stats WHERE plan_id = ? AND depoch = ?", p.id, t));
        waitFor("Completed", () -> text(view, R.id.tv_view_sel_status));

        // A second tap on the icon unticks today and takes both tables back to 0.
        click(check);
        waitFor("2", () -> text(view, R.id.tv_view_finished));
        assertEquals(0, value("SELECT COUNT(*) FROM records WHERE plan_id = ? AND depoch = ? AND fin_at > 0", p.id, t));
        assertEquals(0, value("SELECT completed FROM stats WHERE plan_id = ? AND depoch = ?", p.id, t));

        // The previous month; its last day is overdue.
        click(view, R.id.sib_view_prev);
        // The day before this month's first day lies in the previous month, so its month begin is
        // the start of that month.
        int monthBegin = STimestamp.getMonthBeginDepoch(STimestamp.getMonthBeginDepoch(t) - 1);
        waitFor(STimestamp.getDepYearMonthString(monthBegin, false), () -> text(view, R.id.tv_view_ym));
        // The last day of the previous month, one of the plan's days that was never ticked.
        int day = STimestamp.getMonthBeginDepoch(t) - 1;
        tapMonthDay(view.findViewById(R.id.rcv_view_cal), monthBegin, day);
        waitFor("Selected date: " + STimestamp.getDepochDateString(day, false), () -> text(view, R.id.tv_view_sel_date));
        // That day is shown as Overdue and its card background is visible.
        assertEquals("Overdue", text(view, R.id.tv_view_sel_status));
        assertTrue(view.findViewById(R.id.v_view_card_bg_in).isShown());
    }

    /** J6 check: a plan not begun yet shows no day card and no selected-day rows. */
    @Test
    public void detailsOfAPlanNotBegunHideTheDayCard() {
        final int t = mToday;
        // A one-time plan (repeat 0) on t + 3, so it has no days up to today.
        QPlan p = addPlan(mDc, plan("Later", mCats.get(0), 0, 0, t + 3, t + 3, -1));
        ViewActivity view = details(p.id);
        waitFor("Later", () -> text(view, R.id.tv_view_name));
        // waitFor only covered the name, so the test settles before it checks the parts that must
        // stay hidden.
        Async.settle();
        // Total 0, no day card and no selected-day rows.
        assertEquals("0", text(view, R.id.tv_view_total));
        assertFalse(view.findViewById(R.id.lay_view_card).isShown());
        assertEquals(View.GONE, view.findViewById(R.id.lay_view_sel_info).getVisibility());
    }

    // ---- helpers ----

    private EditPlanActivity editor(int planId) {
        // Opens the editor for a plan id, 0 for a new plan, and returns it once loaded.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditPlanActivity.class);
        intent.putExtra("EXTRA_PLAN_ID", planId);
        EditPlanActivity ed = Robolectric.buildActivity(EditPlanActivity.class, intent).setup().get();
        // Loaded once the query has answered: the delete button follows the plan id then.
        int delete = planId > 0 ? View.VISIBLE : View.GONE;
        // The delete button turns visible for a stored plan (id above 0) and stays gone for a new
        // one, so its state shows that loading has finished.
        Async.until(() -> ed.findViewById(R.id.stb_epl_del).getVisibility() == delete);
        Async.settle();
        return ed;
    }

    private ViewActivity details(int planId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ViewActivity.class);
        intent.putExtra("EXTRA_PLAN_ID", planId);
        // Does not wait for loading; callers use waitFor on a field they expect.
        return Robolectric.buildActivity(ViewActivity.class, intent).setup().get();
    }

    /** Opens a date row's picker, picks the day and confirms. */
    private static void pickDate(EditPlanActivity ed, int rowId, int depoch) {
        // Clicks a date row, sets the date on the SDatePicker dialog from the day number and
        // confirms; the month is zero-based, hence the minus 1.
        click(ed, rowId);
        Dialog picker = dialog(ed, "SDatePicker");
        LocalDate d = LocalDate.ofEpochDay(depoch);
        ((DatePicker) picker.findViewById(R.id.slib_dpd_dp_picker))
                .updateDate(d.getYear(), d.getMonthValue() - 1, d.getDayOfMonth());
        click(picker.findViewById(R.id.slib_dpd_stb_ok));
        // Settling lets the editor apply the date before the next step reads it.
        Async.settle();
    }

    /** The rows of an slib list: its scroll view's container. */
    private static ViewGroup listRows(View list) {
        // The list's first child is its scroll view, and that view's first child holds the rows.
        return (ViewGroup) ((ViewGroup) ((ViewGroup) list).getChildAt(0)).getChildAt(0);
    }

    private static void tapMonthDay(View cal, int monthBegin, int day) {
        // The calendar grid begins on the week that contains the month's first day; the rows are
        // whole weeks.
        int gridBegin = STimestamp.getWeekBeginDepoch(monthBegin);
        // For example, a day 10 days after gridBegin sits in row 1, column 3.
        int row = (day - gridBegin) / 7, col = (day - gridBegin) % 7;
        float cellW = cal.getWidth() / 7f;
        // The tap hits the middle of the cell, below the top padding and one 29 dp band above the
        // first row of weeks.
        Screens.tap(cal, cellW * (col + 0.5f), cal.getPaddingTop() + dp(29) + dp(29) * (row + 0.5f));
    }

    private static void assertProgress(ViewActivity view, int finished, int unfinished, int percent) throws Exception {
        assertEquals("" + finished, text(view, R.id.tv_view_finished));
        assertEquals("" + unfinished, text(view, R.id.tv_view_unfinished));
        View spv = view.findViewById(R.id.spv_view_complet_rate);
        // The percent is read by reflection from the private mPercent field of the rate view.
        Field f = spv.getClass().getDeclaredField("mPercent");
        f.setAccessible(true);
        assertEquals(percent, f.getInt(spv));
    }

    private static List<String> row(String sql) {
        // Opens the database file read-only; try-with-resources closes both the cursor and the
        // database.
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(RuntimeEnvironment.getApplication()
                .getDatabasePath("slf.qtodo").getPath(), null, SQLiteDatabase.OPEN_READONLY);
             Cursor c = db.rawQuery(sql, null)) {
            List<String> values = new ArrayList<>();
            // The query must return at least one row; only the first row is read.
            assertTrue(c.moveToFirst());
            // Every column is read with getString, so numbers and booleans are compared as text.
            for (int i = 0; i < c.getColumnCount(); i++) values.add(c.getString(i));
            return values;
        }
    }

    /**
     * Returns the day numbers of the plan's records in ascending order, or an empty list if there
     * are none.
     */
    private static List<Integer> taskDays(int planId) {
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(RuntimeEnvironment.getApplication()
                .getDatabasePath("slf.qtodo").getPath(), null, SQLiteDatabase.OPEN_READONLY);
             Cursor c = db.rawQuery("SELECT depoch FROM records WHERE plan_id = ? ORDER BY depoch",
                     new String[] {"" + planId})) {
            List<Integer> days = new ArrayList<>();
            while (c.moveToNext()) days.add(c.getInt(0));
            return days;
        }
    }
}
