/*
 * A list item that shows one category's completion statistics for a week, month or year. setupView
 * labels the row, attaches PeriodClickListener instances that change mode and anchorDay, and calls
 * refreshStats. refreshStats fetches per-day ReminderRecord stats from DataController and builds
 * the axis labels. It fills the date texts, totals and percent view and hands both series to the
 * LineChartView. Days are integer day numbers, and weekStart, monthStart and yearStart snap any
 * day to its period's start, treating 0 or less as today.
 */
package app.plan;

import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

import com.velsadex.slib.info.SAppInfo;
import com.velsadex.slib.platform.SRecord;
import com.velsadex.slib.utils.SDateTime;
import com.velsadex.slib.widget.chart.SPercentView;
import com.velsadex.slib.widget.listview.SListViewItem;
import com.velsadex.todo.LineChartView;
import com.velsadex.todo.R;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;

public final class StatItem extends SListViewItem {
    /**
     * Static and shared by all items; setupView fills it with the current day number when it is 0
     * or less.
     */
    public static int today;
    public final CategoryRecord category;
    // First day of the shown period
    public int anchorDay;
    /**
     * Along with lastBoundMode, records the period last drawn; -1 never matches a real period, so
     * the first refreshStats always draws.
     */
    public int lastBoundDay = -1;
    public int lastBoundMode = -1;
    // 0 week, 1 month, 2 year
    public int mode;

    public final void refreshStats(View view) {
        // An item without a category, as made by the no-argument constructor, draws nothing.
        if (view != null && this.category != null) {
            int boundMode = this.lastBoundMode;
            int currentMode = this.mode;
            // Returns before any view work when neither mode nor anchorDay changed since the last
            // draw.
            if (boundMode == currentMode && this.lastBoundDay == this.anchorDay) {
                return;
            }
            // The cache is updated before the view lookups, so a layout missing one of the views
            // still counts as drawn for this period.
            this.lastBoundMode = currentMode;
            this.lastBoundDay = this.anchorDay;
            DataController dataController = DataController.getInstance(view.getContext());
            ArrayList<String> labels = new ArrayList<>();
            View weekTab = view.findViewById(R.id.item_tv_week);
            View monthTab = view.findViewById(R.id.item_tv_month);
            View yearTab = view.findViewById(R.id.item_tv_year);
            TextView beginText = (TextView) view.findViewById(R.id.item_tv_begin);
            TextView endText = (TextView) view.findViewById(R.id.item_tv_end);
            View toView = view.findViewById(R.id.item_v_to);
            if (weekTab != null && monthTab != null && yearTab != null && beginText != null && endText != null
                    && toView != null) {
                int shownMode = this.mode;
                SparseArray stats;
                String beginString;
                // Mode 1 is month, 2 is year, and any other value is treated as week.
                if (shownMode != 1) {
                    if (shownMode != 2) {
                        int weekBegin = this.anchorDay;
                        // Seven days inclusive: an anchor of 100 queries days 100 to 106 and adds
                        // seven labels.
                        int weekEnd = weekBegin + 6;
                        stats = dataController.getStatsRange(this.category.id, weekBegin, weekEnd);
                        for (int day = this.anchorDay; day <= weekEnd; day++) {
                            labels.add(SRecord.getShortDepochString(day));
                        }
                        weekTab.setBackgroundResource(R.drawable.xml_stat_wmy_bg_h);
                        monthTab.setBackgroundResource(R.drawable.xml_stat_wmy_bg_d);
                        yearTab.setBackgroundResource(R.drawable.xml_stat_wmy_bg_d);
                        endText.setText(SRecord.getDepochString(weekEnd));
                        endText.setVisibility(View.VISIBLE);
                        toView.setVisibility(View.VISIBLE);
                        beginString = SRecord.getDepochString(this.anchorDay);
                    } else {
                        int monthBegin = this.anchorDay;
                        stats = new SparseArray<>();
                        // One query covers 367 days from the year start; the results are then
                        // summed per month, so stats ends up keyed by month 1 to 12 rather than by
                        // day.
                        SparseArray yearStats = dataController.getStatsRange(this.category.id, this.anchorDay,
                                monthBegin + 366);
                        // Sum the daily records of each month
                        for (int month = 1; month <= 12; month++) {
                            // The last day of the month starting at monthBegin: 1 January plus 31
                            // is 1 February, which snaps to 1 February, minus one gives 31
                            // January; for 1 February the sum falls in early March and gives the
                            // end of February.
                            int monthEnd = monthStart(monthBegin + 31) - 1;
                            ReminderRecord monthRecord = new ReminderRecord();
                            monthRecord.categoryId = this.category.id;
                            monthRecord.depoch = monthBegin;
                            int completed = 0;
                            int goals = 0;
                            for (int day = monthBegin; day <= monthEnd; day++) {
                                ReminderRecord dayRecord = (ReminderRecord) yearStats.get(day);
                                if (dayRecord != null) {
                                    completed += dayRecord.completeCount;
                                    goals += dayRecord.goalCount;
                                }
                            }
                            monthRecord.completeCount = completed;
                            monthRecord.goalCount = goals;
                            stats.put(month, monthRecord);
                            labels.add(SRecord.getMonthString(view.getContext(), monthBegin, true));
                            // The next month starts the day after this one ends, so the twelve
                            // months follow on without gaps.
                            monthBegin = monthEnd + 1;
                        }
                        weekTab.setBackgroundResource(R.drawable.xml_stat_wmy_bg_d);
                        monthTab.setBackgroundResource(R.drawable.xml_stat_wmy_bg_d);
                        yearTab.setBackgroundResource(R.drawable.xml_stat_wmy_bg_h);
                        endText.setVisibility(View.GONE);
                        toView.setVisibility(View.GONE);
                        String timeString = SRecord.getTimeString(SDateTime.getDayBeginEpoch(this.anchorDay), "yyyy");
                        beginString = SAppInfo.getLang().startsWith("zh")
                                ? androidx.activity.b_2.k(timeString, "\u5e74") : timeString;
                    }
                } else {
                    // The anchor is turned into an epoch, the end of its month is found, and the
                    // result is turned back into a day number.
                    int monthEnd = SDateTime.getDepoch(SDateTime.getMonthEnd(SDateTime.getDayBeginEpoch(this.anchorDay)));
                    stats = dataController.getStatsRange(this.category.id, this.anchorDay, monthEnd);
                    int day = this.anchorDay;
                    int index = 0;
                    // Label only the first day, every fifth day and the last day
                    for (; day <= monthEnd; day++) {
                        String label;
                        // Labels the first day, every fifth day (index 4, 9, 14 and so on) and the
                        // last day, blanking the label just before a labelled one; in a 31-day
                        // month index 29 is labelled first and then blanked when index 30, the
                        // last day, is labelled.
                        if (day != monthEnd && index % 5 != 4 && index != 0) {
                            label = "";
                        } else {
                            if (index > 0) {
                                labels.set(index - 1, "");
                            }
                            label = SRecord.getShortDepochString(day);
                        }
                        labels.add(label);
                        index++;
                    }
                    weekTab.setBackgroundResource(R.drawable.xml_stat_wmy_bg_d);
                    monthTab.setBackgroundResource(R.drawable.xml_stat_wmy_bg_h);
                    yearTab.setBackgroundResource(R.drawable.xml_stat_wmy_bg_d);
                    endText.setVisibility(View.GONE);
                    toView.setVisibility(View.GONE);
                    beginString = SRecord.getMonthString(view.getContext(), this.anchorDay);
                }
                beginText.setText(beginString);
                ArrayList<Integer> goalValues = new ArrayList<>();
                ArrayList<Integer> completeValues = new ArrayList<>();
                int completed = 0;
                int goals = 0;
                // Values are read in ascending key order, and a null record is skipped, so it adds
                // a point to neither series.
                for (int i = 0; i < stats.size(); i++) {
                    ReminderRecord record = (ReminderRecord) stats.valueAt(i);
                    if (record != null) {
                        goalValues.add(record.goalCount);
                        completeValues.add(record.completeCount);
                        goals += record.goalCount;
                        completed += record.completeCount;
                    }
                }
                int percent;
                // completed is capped at goals, and the percent is rounded to the nearest whole
                // number: 2 of 3 gives 66.67 + 0.5, which becomes 67; when either count is 0, both
                // the percent and completed are shown as 0.
                if (completed > 0 && goals > 0) {
                    if (completed > goals) {
                        completed = goals;
                    }
                    percent = (int) ((float) completed / goals * 100.0f + 0.5f);
                } else {
                    completed = 0;
                    percent = 0;
                }
                SPercentView percentView = (SPercentView) view.findViewById(R.id.item_spv_percent);
                if (percentView != null) {
                    percentView.setLabel(view.getContext().getString(R.string.completion));
                    percentView.setPercent(percent);
                }
                TextView completeText = (TextView) view.findViewById(R.id.item_tv_complete);
                if (completeText != null) {
                    completeText.setText("" + completed);
                }
                TextView delayedText = (TextView) view.findViewById(R.id.item_tv_delayed);
                if (delayedText != null) {
                    // Never negative, because completed was capped at goals; 3 goals with 2 done
                    // shows 1.
                    delayedText.setText(new StringBuilder("").append(goals - completed).toString());
                }
                TextView goalsText = (TextView) view.findViewById(R.id.item_tv_goals);
                if (goalsText != null) {
                    goalsText.setText("" + goals);
                }
                LineChartView chartView = (LineChartView) view.findViewById(R.id.item_lcv_chart);
                if (chartView != null) {
                    int goalColor = ContextCompat.getColor(view.getContext(), R.color.colorStatGoalLine);
                    int completeColor = ContextCompat.getColor(view.getContext(), R.color.colorStatCompleteLine);
                    chartView.goalLineColor = goalColor;
                    chartView.completeLineColor = completeColor;
                    chartView.invalidate();
                    // The data is set after the colours, and the second invalidate draws the new
                    // series.
                    chartView.labels = labels;
                    chartView.goalValues = goalValues;
                    chartView.completeValues = completeValues;
                    chartView.invalidate();
                }
            }
        }
    }

    public StatItem() {
        // View type 2 marks the item with no category; the category constructor uses 1.
        this.ViewType = 2;
        this.category = null;
    }

    public StatItem(CategoryRecord categoryRecord) {
        this.ViewType = 1;
        this.category = categoryRecord;
        this.mode = 0;
        // A new category row starts on the week view of the current week.
        this.anchorDay = weekStart(0);
    }

    public static int weekStart(int day) {
        if (day <= 0) {
            day = SDateTime.getDepoch(0);
        }
        // Steps back by the weekday offset; if getDepochWeekday gives 3 for day 1000, the week
        // starts on 997.
        return day - SDateTime.getDepochWeekday(day);
    }

    public static int monthStart(int day) {
        if (day <= 0) {
            day = SDateTime.getDepoch(0);
        }
        // The day is turned into an epoch, its month begin is found, and that is turned back into
        // a day number; yearStart does the same with the year begin.
        return SDateTime.getDepoch(SDateTime.getMonthBegin(SDateTime.getDayBeginEpoch(day)));
    }

    public static int yearStart(int day) {
        if (day <= 0) {
            day = SDateTime.getDepoch(0);
        }
        return SDateTime.getDepoch(SDateTime.getYearBegin(SDateTime.getDayBeginEpoch(day)));
    }

    @Override
    public final void setupView(View view) {
        if (today <= 0) {
            today = SDateTime.getDepoch(0);
        }
        if (view != null && this.category != null) {
            ((TextView) view.findViewById(R.id.item_tv_lab)).setText(this.category.getLabel());
            View weekTab = view.findViewById(R.id.item_tv_week);
            View monthTab = view.findViewById(R.id.item_tv_month);
            View yearTab = view.findViewById(R.id.item_tv_year);
            // Listeners are bound only when all three tabs exist; each listener captures this
            // view, so later refreshes draw into it.
            if (!(weekTab == null || monthTab == null || yearTab == null)) {
                weekTab.setOnClickListener(new PeriodClickListener(this, view, 0));
                monthTab.setOnClickListener(new PeriodClickListener(this, view, 1));
                yearTab.setOnClickListener(new PeriodClickListener(this, view, 2));
            }
            View prevButton = view.findViewById(R.id.item_sib_prev);
            View nextButton = view.findViewById(R.id.item_sib_next);
            if (!(prevButton == null || nextButton == null)) {
                prevButton.setOnClickListener(new PeriodClickListener(this, view, 3));
                nextButton.setOnClickListener(new PeriodClickListener(this, view, 4));
            }
            refreshStats(view);
        }
    }
}
