/*
 * Builds one statistics card in a list for a category, or an empty placeholder row when there is
 * no category. The card shows a week, month or year period: it reads per-day planned and completed
 * counts from DataController, then fills a completion percentage, three totals and a line chart.
 * setupView wires the period tabs and the prev/next arrows; each of these moves mBeginDepoch and
 * calls update. update redraws only when the period type or start day differs from what it last
 * drew. All period starts are derived from SDateTime day numbers by the static helpers at the end
 * of the file.
 */
package com.velsadex.todo;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.velsadex.slib.info.SAppInfo;
import com.velsadex.slib.utils.SDateTime;
import com.velsadex.slib.widget.chart.SPercentView;
import com.velsadex.slib.widget.listview.SListViewItem;

import java.util.ArrayList;
import java.util.List;

class StatItem extends SListViewItem {
    private static final String TAG = "StatItem";
    private static final boolean DEBUG = false;

    private static final int ITEM_TYPE_NORMAL = 1;
    private static final int ITEM_TYPE_EMPTY = 2;

    private static final int STAT_TYPE_WEEK = 0;
    private static final int STAT_TYPE_MONTH = 1;
    private static final int STAT_TYPE_YEAR = 2;

    /**
     * Filled in setupView with the current day number, and only while it is not yet positive, so
     * it keeps the value from the first setup.
     */
    public static int sToday;

    private final Category mCategory;
    private int mStatType;
    /**
     * First day, as an SDateTime day number, of the period now shown: a week start, the 1st of a
     * month or the 1st of a year, depending on mStatType.
     */
    private int mBeginDepoch;
    /**
     * These two hold the period last drawn by update; starting both at -1 makes sure the first
     * update never matches them and always draws.
     */
    private int mLastBeginDepoch = -1;
    private int mLastStatType = -1;

    /**
     * Placeholder row: with no category, setupView and update return before touching any view.
     */
    StatItem() {
        ViewType = ITEM_TYPE_EMPTY;
        mCategory = null;
    }

    StatItem(Category category) {
        ViewType = ITEM_TYPE_NORMAL;
        mCategory = category;
        mStatType = STAT_TYPE_WEEK;
        // Passing 0 makes getWeekBegin use today, so a new card opens on the current week.
        mBeginDepoch = getWeekBegin(0);
    }

    /**
     * Maps each view type to its layout, so the list can inflate the card or the empty row.
     */
    static SparseIntArray getLayoutResMap() {
        SparseIntArray map = new SparseIntArray();
        map.put(ITEM_TYPE_NORMAL, R.layout.item_stat_card);
        map.put(ITEM_TYPE_EMPTY, R.layout.item_stat_empty);
        return map;
    }

    @Override
    protected void setupView(View view) {
        log("setupView: called");
        if (sToday <= 0) sToday = SDateTime.getDepoch(0);

        // An empty row has a null category, so it gets no label, listeners or chart.
        if (view == null || mCategory == null) return;
        log("setupView: category id=" + mCategory.id + " name=" + mCategory.getName());

        TextView labLabel = view.findViewById(R.id.item_tv_lab);
        String catText = mCategory.getName();
        // A category with an empty name stands for all categories and shows the category_all text.
        labLabel.setText(catText.isEmpty() ? view.getContext().getString(R.string.category_all) : catText);
        View weekBtn = view.findViewById(R.id.item_tv_week);
        View monthBtn = view.findViewById(R.id.item_tv_month);
        View yearBtn = view.findViewById(R.id.item_tv_year);
        if (weekBtn != null && monthBtn != null && yearBtn != null) {
            weekBtn.setOnClickListener(v -> {
                log("setupView: onClick week");
                // Tapping the tab that is already active does nothing. Switching to another tab
                // jumps to the period containing today, not the one being browsed.
                if (mStatType != STAT_TYPE_WEEK) {
                    mStatType = STAT_TYPE_WEEK;
                    mBeginDepoch = getWeekBegin(0);
                    update(view);
                }
            });
            monthBtn.setOnClickListener(v -> {
                log("setupView: onClick month");
                if (mStatType != STAT_TYPE_MONTH) {
                    mStatType = STAT_TYPE_MONTH;
                    mBeginDepoch = getMonthBegin(0);
                    update(view);
                }
            });
            yearBtn.setOnClickListener(v -> {
                log("setupView: onClick year");
                if (mStatType != STAT_TYPE_YEAR) {
                    mStatType = STAT_TYPE_YEAR;
                    mBeginDepoch = getYearBegin(0);
                    update(view);
                }
            });
        }
        View prevBtn = view.findViewById(R.id.item_sib_prev);
        View nextBtn = view.findViewById(R.id.item_sib_next);
        if (prevBtn != null && nextBtn != null) {
            prevBtn.setOnClickListener(v -> {
                log("setupView: onClick prev");
                // The day before the current start always lies in the previous period; for a month
                // starting on day number 1000, day 999 is the last day of the previous month, and
                // getMonthBegin(999) returns that month's 1st.
                int end = mBeginDepoch - 1;
                switch (mStatType) {
                default:
                case STAT_TYPE_WEEK:
                    mBeginDepoch = getWeekBegin(end);
                    break;
                case STAT_TYPE_MONTH:
                    mBeginDepoch = getMonthBegin(end);
                    break;
                case STAT_TYPE_YEAR:
                    mBeginDepoch = getYearBegin(end);
                    break;
                }
                update(view);
            });
            nextBtn.setOnClickListener(v -> {
                log("setupView: onClick next");
                switch (mStatType) {
                default:
                case STAT_TYPE_WEEK:
                    // Each offset lands inside the next period: a week start plus 7 is the next
                    // week; a month's 1st plus 31 falls in the next month, since months have 28 to
                    // 31 days; a year's 1st plus 366 falls on the 1st or 2nd of the next year.
                    mBeginDepoch = getWeekBegin(mBeginDepoch + 7);
                    break;
                case STAT_TYPE_MONTH:
                    mBeginDepoch = getMonthBegin(mBeginDepoch + 31);
                    break;
                case STAT_TYPE_YEAR:
                    mBeginDepoch = getYearBegin(mBeginDepoch + 366);
                    break;
                }
                update(view);
            });
        }
        // First draw for this view, made after all listeners are attached.
        update(view);
    }

    private void update(View view) {
        log("update: called");
        if (view == null || mCategory == null) return;
        // Tab and arrow handlers call update after every change, so this guard skips redrawing
        // when the type and start day are unchanged.
        if (mLastStatType == mStatType && mLastBeginDepoch == mBeginDepoch) {
            log("update: no need!!");
            return;
        }
        // The period is recorded here, before the views are looked up.
        mLastStatType = mStatType;
        mLastBeginDepoch = mBeginDepoch;

        DataController dataController = DataController.getInstance(view.getContext());
        SparseArray<QStat> stats;
        List<String> xAxisArr = new ArrayList<>();

        View weekBtn = view.findViewById(R.id.item_tv_week);
        View monthBtn = view.findViewById(R.id.item_tv_month);
        View yearBtn = view.findViewById(R.id.item_tv_year);
        TextView beginText = view.findViewById(R.id.item_tv_begin);
        TextView endText = view.findViewById(R.id.item_tv_end);
        View toText = view.findViewById(R.id.item_v_to);
        // Period buttons and header texts are needed by every branch below, so a layout missing
        // any of them gets no drawing at all.
        if (weekBtn == null || monthBtn == null || yearBtn == null
                || beginText == null || endText == null || toText == null) return;

        String beginStrValue;
        switch (mStatType) {
        default:
        case STAT_TYPE_WEEK: {
            // A week covers seven day numbers, start through start + 6, with one axis label per
            // day.
            int statEnd = mBeginDepoch + 6;
            stats = dataController.getStatLists(mCategory.id, mBeginDepoch, statEnd);
            for (int depoch = mBeginDepoch; depoch <= statEnd; ++depoch) {
                xAxisArr.add(QTask.getShortDepochString(depoch));
            }
            weekBtn.setBackgroundResource(R.drawable.xml_stat_wmy_bg_h);
            monthBtn.setBackgroundResource(R.drawable.xml_stat_wmy_bg_d);
            yearBtn.setBackgroundResource(R.drawable.xml_stat_wmy_bg_d);
            beginStrValue = QTask.getDepochString(mBeginDepoch);
            endText.setText(QTask.getDepochString(statEnd));
            endText.setVisibility(View.VISIBLE);
            toText.setVisibility(View.VISIBLE);
            break;
        }
        case STAT_TYPE_MONTH: {
            long beginEpoch = SDateTime.getDayBeginEpoch(mBeginDepoch);
            long endEpoch = SDateTime.getMonthEnd(beginEpoch);
            // The month's last day comes from SDateTime.getMonthEnd on the start day's epoch, so
            // months of 28 to 31 days are all handled.
            int statEnd = SDateTime.getDepoch(endEpoch);
            stats = dataController.getStatLists(mCategory.id, mBeginDepoch, statEnd);
            int i = 0;
            for (int depoch = mBeginDepoch; depoch <= statEnd; ++depoch, ++i) {
                // Labels go on the first day, on every fifth day (i = 4, 9, 14, ...) and on the
                // last day; a label clears the slot just before it. In a 31-day month, labels stay
                // at i = 0, 4, 9, 14, 19, 24 and 30, while i = 29 is cleared so the last two
                // labels don't crowd together.
                if (depoch == statEnd || (i % 5) == 4 || i == 0) {
                    if (i > 0) xAxisArr.set(i -1, "");
                    xAxisArr.add(QTask.getShortDepochString(depoch));
                } else {
                    xAxisArr.add("");
                }
            }
            weekBtn.setBackgroundResource(R.drawable.xml_stat_wmy_bg_d);
            monthBtn.setBackgroundResource(R.drawable.xml_stat_wmy_bg_h);
            yearBtn.setBackgroundResource(R.drawable.xml_stat_wmy_bg_d);
            beginStrValue = QTask.getMonthString(view.getContext(), mBeginDepoch);
            endText.setVisibility(View.GONE);
            toText.setVisibility(View.GONE);
            break;
        }
        case STAT_TYPE_YEAR: {
            // Queries 367 day numbers from the year's 1st, enough for a leap year; each monthly
            // bucket below reads only its own days.
            int statEnd = mBeginDepoch + 366;
            stats = new SparseArray<>();
            SparseArray<QStat> rawStats = dataController.getStatLists(mCategory.id, mBeginDepoch, statEnd);
            int beginDepoch = mBeginDepoch;
            for (int i = 1; i <= 12; ++i) {
                // Month end is the day before the next month's 1st; for a January starting on day
                // number 1000, getMonthBegin(1031) is day 1031, so the end is 1030.
                int endDepoch = getMonthBegin(beginDepoch + 31) - 1;
                QStat stat = new QStat();
                stat.catId = mCategory.id;
                stat.depoch = beginDepoch;
                int p = 0, c = 0;
                for (int d = beginDepoch; d <= endDepoch; ++d) {
                    QStat s = rawStats.get(d);
                    // Days with no stored record add nothing to the month's sums.
                    if (s == null) continue;
                    p += s.planned;
                    c += s.completed;
                }
                stat.planned = p;
                stat.completed = c;
                // Buckets are keyed 1 to 12, so reading by index below returns them in calendar
                // order.
                stats.put(i, stat);
                xAxisArr.add(QTask.getMonthString(view.getContext(), beginDepoch, true));
                beginDepoch = endDepoch + 1;
            }
            weekBtn.setBackgroundResource(R.drawable.xml_stat_wmy_bg_d);
            monthBtn.setBackgroundResource(R.drawable.xml_stat_wmy_bg_d);
            yearBtn.setBackgroundResource(R.drawable.xml_stat_wmy_bg_h);

            beginStrValue = QTask.getTimeString(SDateTime.getDayBeginEpoch(mBeginDepoch), "yyyy");
            // Adds a year suffix character when the app language starts with zh.
            if (SAppInfo.getLang().startsWith("zh")) beginStrValue += "\u5e74";
            endText.setVisibility(View.GONE);
            toText.setVisibility(View.GONE);
            break;
        }
        }
        beginText.setText(beginStrValue);

        List<Integer> statPlanned = new ArrayList<>();
        List<Integer> statCompleted = new ArrayList<>();
        int plannedAll = 0;
        int completedAll = 0;
        // SparseArray keeps its keys sorted, so the values are read in ascending key order, which
        // puts the chart points in time order; null entries are skipped.
        for (int i = 0; i < stats.size(); ++i) {
            QStat stat = stats.valueAt(i);
            if (stat == null) continue;

            statPlanned.add(stat.planned);
            statCompleted.add(stat.completed);
            plannedAll += stat.planned;
            completedAll += stat.completed;
            log("setupView: add stat0: " + stat.planned + "/" + stat.completed);
        }
        int completion = 0;
        // Completed is capped at planned, so the percentage never exceeds 100, and it is rounded
        // to nearest: 2 of 3 gives 66.67 + 0.5, which is truncated to 67.
        if (completedAll > 0 && plannedAll > 0) {
            if (completedAll > plannedAll) completedAll = plannedAll;
            completion = (int) ((float) completedAll / (float) plannedAll * 100f + 0.5f);
        } else {
            // If either total is zero, completion stays 0 and completed is shown as 0, so delayed
            // equals planned.
            completedAll = 0;
        }
        SPercentView spv = view.findViewById(R.id.item_spv_percent);
        if (spv != null) {
            spv.setLabel(view.getContext().getString(R.string.completion));
            spv.setPercent(completion);
        }
        TextView tvComplete = view.findViewById(R.id.item_tv_complete);
        if (tvComplete != null) tvComplete.setText("" + completedAll);
        TextView tvDelayed = view.findViewById(R.id.item_tv_delayed);
        // Delayed is planned minus completed; thanks to the cap above it is never negative.
        if (tvDelayed != null) tvDelayed.setText("" + (plannedAll - completedAll));
        TextView tvGoals = view.findViewById(R.id.item_tv_goals);
        if (tvGoals != null) tvGoals.setText("" + plannedAll);

        LineChartView lcv = view.findViewById(R.id.item_lcv_chart);
        if (lcv != null) {
            lcv.setColors(ContextCompat.getColor(view.getContext(), R.color.colorStatGoalLine),
                    ContextCompat.getColor(view.getContext(), R.color.colorStatCompleteLine));
            // The chart gets the axis labels together with the planned and completed series built
            // above.
            lcv.setup(xAxisArr, statPlanned, statCompleted);
            log("setupView: setup done");
        } else {
            log("setupView: no view!!");
        }
    }

    /**
     * A day number of 0 or below means today. The result steps back by the weekday offset that
     * SDateTime reports: if it reports 3 for day 1003, the week starts at 1000.
     */
    private static int getWeekBegin(int depoch) {
        int d = depoch > 0 ? depoch : SDateTime.getDepoch(0);
        int diff = SDateTime.getDepochWeekday(d);
        return d - diff;
    }

    /**
     * Goes through the day's start epoch to find the 1st of its month, then converts back to a day
     * number; a value of 0 or below means today.
     */
    private static int getMonthBegin(int depoch) {
        long dayBegin = SDateTime.getDayBeginEpoch(depoch > 0 ? depoch : SDateTime.getDepoch(0));
        return SDateTime.getDepoch(SDateTime.getMonthBegin(dayBegin));
    }

    /**
     * Same conversion as getMonthBegin, but finds January 1st of the day's year.
     */
    private static int getYearBegin(int depoch) {
        long dayBegin = SDateTime.getDayBeginEpoch(depoch > 0 ? depoch : SDateTime.getDepoch(0));
        return SDateTime.getDepoch(SDateTime.getYearBegin(dayBegin));
    }

    private static void log(String msg) {
    }
}
