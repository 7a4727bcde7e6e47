/*
 * Shows one statistics card per ItemData: a week, month or year view of planned versus completed
 * counts for one category, with a percent dial, totals and a two-line chart. itemViewOnUpdate
 * wires the period and prev/next buttons, which change the item's statType and beginDepoch and
 * then call update. update turns the period into a depoch range that starts one slot early, skips
 * a repeat request for an unchanged period and queries DataController. doUpdate receives per-day
 * stats keyed by depoch, builds x labels and y series, drops the leading extra slot and fills the
 * card.
 */
package com.velsadex.todo;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.velsadex.slib.calendar.STimestamp;
import com.velsadex.slib.list.SListView;
import com.velsadex.slib.widget.chart.SPercentView;

import java.util.ArrayList;
import java.util.List;

public class StatListView extends SListView {
    private static final boolean DEBUG = false;

    private static final String TAG = "StatListView";

    private static void log(String msg) {
        if (DEBUG) {
            Log.d(TAG + Thread.currentThread().getStackTrace()[3].getLineNumber(), msg);
        }
    }

    /*----------------------------------------------------------------------------------------*/
    private static final int STAT_TYPE_WEEK = 0;
    private static final int STAT_TYPE_MONTH = 1;
    private static final int STAT_TYPE_YEAR = 2;

    public StatListView(Context context) {
        this(context, null);
    }

    public StatListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StatListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void init() {
        setDefaultItemType(R.layout.item_stat_card);
        setTailMarginItemType(R.layout.item_stat_tail_margin);
    }

    @Override
    protected void itemViewOnUpdate(View view, Item item, String cmd) {
        log("itemViewOnUpdate");

        ItemData data = getData(item);
        if (view == null || data == null) {
            return;
        }

        view.findViewById(R.id.item_lay_sel).setOnClickListener(v -> {

        });

        if (data.cat != null) {
            TextView tvLab = view.findViewById(R.id.item_tv_lab);
            String name = data.cat.getName();
            // An empty name marks the all-categories card that StatActivity appends.
            if (name.isEmpty()) {
                name = view.getContext().getString(R.string.category_all);
            }
            tvLab.setText(name);

            View wView = view.findViewById(R.id.item_tv_week);
            View mView = view.findViewById(R.id.item_tv_month);
            View yView = view.findViewById(R.id.item_tv_year);
            if (wView != null && mView != null && yView != null) {
                // Each period button returns early if its type is already active. Otherwise it
                // moves to the period that STimestamp gives for depNull() and calls update.
                wView.setOnClickListener(v -> {
                    if (data == null || data.statType == STAT_TYPE_WEEK) {
                        return;
                    }
                    data.statType = STAT_TYPE_WEEK;
                    data.beginDepoch = STimestamp.getWeekBeginDepoch(STimestamp.depNull());
                    update(view, data);
                });
                mView.setOnClickListener(v -> {
                    if (data == null || data.statType == STAT_TYPE_MONTH) {
                        return;
                    }
                    data.statType = STAT_TYPE_MONTH;
                    data.beginDepoch = STimestamp.getMonthBeginDepoch(STimestamp.depNull());
                    update(view, data);
                });
                yView.setOnClickListener(v -> {
                    if (data == null || data.statType == STAT_TYPE_YEAR) {
                        return;
                    }
                    data.statType = STAT_TYPE_YEAR;
                    data.beginDepoch = STimestamp.getYearBeginDepoch(STimestamp.depNull());
                    update(view, data);
                });
            }

            View prevView = view.findViewById(R.id.item_sib_prev);
            View nextView = view.findViewById(R.id.item_sib_next);
            if (prevView != null && nextView != null) {
                // One day before the current begin lies in the previous period, so snapping that
                // day to its period's begin steps back exactly one week, month or year.
                prevView.setOnClickListener(v -> {
                    if (data == null) {
                        return;
                    }
                    int depoch = data.beginDepoch - 1;
                    switch (data.statType) {
                        case STAT_TYPE_MONTH:
                            data.beginDepoch = STimestamp.getMonthBeginDepoch(depoch);
                            break;
                        case STAT_TYPE_YEAR:
                            data.beginDepoch = STimestamp.getYearBeginDepoch(depoch);
                            break;
                        case STAT_TYPE_WEEK:
                        default:
                            data.beginDepoch = STimestamp.getWeekBeginDepoch(depoch);
                            break;
                    }
                    update(view, data);
                });

                nextView.setOnClickListener(v -> {
                    if (data == null) {
                        return;
                    }
                    // Adding 7, 31 or 366 days to a period's first day lands inside the next
                    // period, since no month exceeds 31 days and no year exceeds 366, and snapping
                    // then gives that period's first day. For example, the 1st of a 28-day month
                    // plus 31 is the 4th of the next month, which snaps to that month's 1st.
                    switch (data.statType) {
                        case STAT_TYPE_MONTH:
                            data.beginDepoch = STimestamp.getMonthBeginDepoch(
                                    data.beginDepoch + 31);
                            break;
                        case STAT_TYPE_YEAR:
                            data.beginDepoch = STimestamp.getYearBeginDepoch(
                                    data.beginDepoch + 366);
                            break;
                        case STAT_TYPE_WEEK:
                        default:
                            data.beginDepoch = STimestamp.getWeekBeginDepoch(
                                    data.beginDepoch + 7);
                            break;
                    }
                    update(view, data);
                });
            }
            // This runs on every bind, and the last-period check in update stops a rebind from
            // querying again.
            update(view, data);
        }
    }

    private void update(View view, ItemData data) {
        if (view == null || data == null || data.cat == null) {
            return;
        }
        // Skips the query when this type and begin were the last ones requested for the item.
        // lastStatType starts at -1, so the first call always goes through.
        if (data.lastStatType == data.statType &&
                data.lastBeginDepoch == data.beginDepoch) {
            return;
        }
        data.lastStatType = data.statType;
        data.lastBeginDepoch = data.beginDepoch;

        // Each range starts before the period so doUpdate can drop a leading slot. Weeks and
        // months start one day early, so a week spans 8 days, begin-1 to begin+6. Years start 31
        // days early so the month walk in doUpdate begins one month before the year, and they end
        // at begin+366 to cover the whole year.
        int begin, end;
        switch (data.statType) {
            case STAT_TYPE_MONTH:
                begin = data.beginDepoch - 1;
                end = STimestamp.getMonthEndDepoch(data.beginDepoch);
                break;
            case STAT_TYPE_YEAR:
                begin = data.beginDepoch - 31;
                end = data.beginDepoch + 366;
                break;
            case STAT_TYPE_WEEK:
            default:
                begin = data.beginDepoch - 1;
                end = data.beginDepoch + 6;
                break;
        }

        final int fBegin = begin, fEnd = end;
        DataController.major(view.getContext()).queryStatLists(data.cat.id, fBegin, fEnd,
                list -> doUpdate(view, data, list, fBegin, fEnd));
    }

    /**
     * Fills a card from a query result keyed by depoch, and returns without drawing if any
     * required view is missing.
     */
    private void doUpdate(View view, ItemData data,
                          SparseArray<QStat> list, int begin, int end) {
        if (view == null || data == null || data.cat == null ||
                list == null) {
            return;
        }

        List<String> xList = new ArrayList<>();
        View wView = view.findViewById(R.id.item_tv_week);
        View mView = view.findViewById(R.id.item_tv_month);
        View yView = view.findViewById(R.id.item_tv_year);
        TextView tvBegin = view.findViewById(R.id.item_tv_begin);
        TextView tvEnd = view.findViewById(R.id.item_tv_end);
        View vTo = view.findViewById(R.id.item_v_to);
        if (wView == null || mView == null || yView == null ||
                tvBegin == null || tvEnd == null || vTo == null) {
            return;
        }

        String begString;
        switch (data.statType) {
            case STAT_TYPE_MONTH:
                // The first slot, the last slot and every fifth slot from offset 4 get a month-day
                // label, and placing a label blanks the slot before it so two labels never sit
                // side by side. For example, in a 30-day month with offsets 0 to 30, labels go at
                // 4, 9, up to 29, then the end label at 30 clears 29. Offset 0 is the day before
                // the month and is removed later.
                for (int depoch = begin; depoch <= end; depoch++) {
                    boolean skip = !(depoch == end) &&
                            !(((depoch - begin) % 5) == 4) &&
                            !(depoch == begin);
                    if (!skip) {
                        if (depoch != begin) {
                            xList.set(depoch - begin - 1, "");
                        }
                        xList.add(STimestamp.getDepMonthDayString(depoch, true, false));
                    } else {
                        xList.add("");
                    }
                }
                begString = STimestamp.getDepYearMonthString(data.beginDepoch, false);
                wView.setBackgroundResource(R.drawable.xml_stat_wmy_bg_d);
                mView.setBackgroundResource(R.drawable.xml_stat_wmy_bg_h);
                yView.setBackgroundResource(R.drawable.xml_stat_wmy_bg_d);
                tvEnd.setVisibility(View.GONE);
                vTo.setVisibility(View.GONE);
                break;
            case STAT_TYPE_YEAR:
                // The year view sums each month's planned and completed counts into a new array
                // keyed 0 to 12. It replaces list with that array, so the code below treats months
                // the way it treats days.
                SparseArray<QStat> months = new SparseArray<>();
                int monBegin = begin, monEnd;
                // The first month lies before the year and is dropped below with index 0
                for (int mon = 0; mon <= 12; mon++) {
                    monEnd = STimestamp.getMonthEndDepoch(monBegin);
                    QStat st = new QStat();
                    st.catId = data.cat.id;
                    st.depoch = monBegin;
                    int sum = 0;
                    for (int depoch = monBegin; depoch <= monEnd; depoch++) {
                        QStat s = list.get(depoch);
                        if (s != null) {
                            sum += s.completed;
                        }
                    }
                    st.completed = sum;
                    sum = 0;
                    for (int depoch = monBegin; depoch <= monEnd; depoch++) {
                        QStat s = list.get(depoch);
                        if (s != null) {
                            sum += s.planned;
                        }
                    }
                    st.planned = sum;
                    months.put(mon, st);
                    xList.add(STimestamp.getDepMonthString(monBegin));
                    // The next month starts the day after this one ends.
                    monBegin = monEnd + 1;
                }
                list = months;
                begString = STimestamp.getDepYearString(data.beginDepoch);
                wView.setBackgroundResource(R.drawable.xml_stat_wmy_bg_d);
                mView.setBackgroundResource(R.drawable.xml_stat_wmy_bg_d);
                yView.setBackgroundResource(R.drawable.xml_stat_wmy_bg_h);
                tvEnd.setVisibility(View.GONE);
                vTo.setVisibility(View.GONE);
                break;
            case STAT_TYPE_WEEK:
            default:
                // The week view labels every one of its 8 slots, begin-1 through begin+6.
                for (int depoch = begin; depoch <= end; depoch++) {
                    xList.add(STimestamp.getDepMonthDayString(depoch, true, false));
                }
                begString = STimestamp.getDepochShortString(data.beginDepoch, false);
                wView.setBackgroundResource(R.drawable.xml_stat_wmy_bg_h);
                mView.setBackgroundResource(R.drawable.xml_stat_wmy_bg_d);
                yView.setBackgroundResource(R.drawable.xml_stat_wmy_bg_d);
                tvEnd.setText(STimestamp.getDepochShortString(end, false));
                tvEnd.setVisibility(View.VISIBLE);
                vTo.setVisibility(View.VISIBLE);
                break;
        }

        tvBegin.setText(begString);

        List<Integer> yList1 = new ArrayList<>();
        List<Integer> yList2 = new ArrayList<>();
        int sumPlanned = 0, sumCompleted = 0;
        // Drops the label of the slot before the period. The loop below starts at position 1 so it
        // also skips valueAt(0), which in the year view is month 0.
        xList.remove(0);
        for (int index = 1; index < list.size(); index++) {
            QStat qStat = list.valueAt(index);
            // Null entries add nothing, so the y lists can be shorter than xList.
            if (qStat != null) {
                yList1.add(qStat.planned);
                yList2.add(qStat.completed);
                sumPlanned += qStat.planned;
                sumCompleted += qStat.completed;
            }
        }
        int percent = 0, completed = 0;
        // Completed is capped at planned, and the percent is rounded to the nearest whole number:
        // 2 of 3 gives 66.67 + 0.5 = 67.17, which casts to 67. With nothing planned or nothing
        // completed, both percent and completed stay 0.
        if (sumCompleted > 0 && sumPlanned > 0) {
            if (sumCompleted > sumPlanned) {
                sumCompleted = sumPlanned;
            }
            completed = sumCompleted;
            float percentF = ((float)sumCompleted / (float)sumPlanned) * 100.0f + 0.5f;
            percent = (int)percentF;
        }

        SPercentView spercentView = view.findViewById(R.id.item_spv_percent);
        if (spercentView != null) {
            spercentView.setLabel(view.getContext().getString(R.string.completion));
            spercentView.setPercent(percent);
        }

        TextView tv = view.findViewById(R.id.item_tv_complete);
        if (tv != null) {
            tv.setText("" + completed);
        }
        tv = view.findViewById(R.id.item_tv_delayed);
        if (tv != null) {
            // Delayed is the planned count minus the capped completed count, so when nothing is
            // completed every planned item counts as delayed.
            tv.setText("" + (sumPlanned - completed));
        }
        tv = view.findViewById(R.id.item_tv_goals);
        if (tv != null) {
            tv.setText("" + sumPlanned);
        }

        LineChartView lineChartView = view.findViewById(R.id.item_lcv_chart);
        if (lineChartView != null) {
            lineChartView.setColors(
                    ContextCompat.getColor(view.getContext(), R.color.colorStatGoalLine),
                    ContextCompat.getColor(view.getContext(), R.color.colorStatCompleteLine));
            // Planned values go first, matching the goal-line color passed first to setColors, and
            // completed values go second.
            lineChartView.setup(xList, yList1, yList2);
        }
    }

    @Override
    protected void tailMarginItemViewOnUpdate(View view, Item item) {
        log("tailMarginItemViewOnUpdate");
    }

    @Override
    protected int selectMax() {
        return 0;
    }

    /*----------------------------------------------------------------------------------------*/
    public static class ItemData {
        Category cat;
        int statType;
        /**
         * beginDepoch is the first day of the shown period. The last* fields remember the period
         * most recently sent to the query, and lastStatType -1 matches no type, so the first
         * update always queries.
         */
        int beginDepoch = STimestamp.depNull();
        int lastBeginDepoch = STimestamp.depNull();
        int lastStatType = -1;

        ItemData(Category cat) {
            this.cat = cat;
            statType = STAT_TYPE_WEEK;
            beginDepoch = STimestamp.getWeekBeginDepoch(STimestamp.depNull());
        }
    }

    static ItemData getData(Item item) {
        // Returns null for a null item, otherwise the item's data as ItemData.
        return item == null ? null : item.getData(ItemData.class);
    }
}
