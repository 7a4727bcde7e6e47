/*
 * Renders the timeline list: a header row for the day shows a status dot and the date, followed by
 * one row per task with a status dot, clock, overdue marks, title, category tag and note. Rows
 * carry an ItemData holding the day, the task (null for the header) and a tail flag that hides the
 * connecting line or shows a tail cover. Task status and dimming are computed against the shared
 * static sToday, which PathFragment sets before each query and itemViewOnUpdate fills in when it
 * is still null.
 */
package com.velsadex.todo;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.velsadex.slib.calendar.SStatusController;
import com.velsadex.slib.calendar.STimestamp;
import com.velsadex.slib.list.SListView;
import com.velsadex.slib.utils.SDateTime;
import com.velsadex.slib.widget.STextView;

public class PathListView extends SListView {
    private static final String TAG = "PathListView";
    private static final boolean DEBUG = false;

    public PathListView(final Context context) {
        this(context, null);
    }

    public PathListView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PathListView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected int selectMax() {
        return 0;
    }

    /**
     * Task rows use the default layout; the header layout is registered under ITEM_TYPE_TOP, the
     * same type that newItem(int, boolean) gives headers.
     */
    @Override
    protected void init() {
        setDefaultItemType(R.layout.item_path_unit);
        setTailMarginItemType(R.layout.item_general_tail_margin);

        addItemType(ITEM_TYPE_TOP, R.layout.item_path_top, this::topItemViewOnUpdate);
    }

    /**
     * Shown while the list has no items; the text is the loading message because PathFragment
     * starts with an empty list.
     */
    @Override
    protected SListView.EmptyUIConfig emptyUIConfig() {
        String msg = getContext().getString(R.string.slib_loading);
        EmptyUIConfig uic = new EmptyUIConfig(0, msg);
        uic.setup(ContextCompat.getColor(getContext(), R.color.colorSubText), 0);
        return uic;
    }

    /**
     * Binds one task row; a row without data, task or plan only gets its tail cover set, which
     * stays invisible when there is no data.
     */
    @Override
    protected void itemViewOnUpdate(View v, Item item, String s) {
        log("itemViewOnUpdate");

        ItemData id = getData(item);
        QTask tsk = null;
        boolean tail = false;
        if (null != id) {
            tsk = id.tsk;
            tail = id.isTail;
        }

        if (null != v) {
            Context context = v.getContext();
            View vTailCover = v.findViewById(R.id.item_v_tail_cover);
            if (null != vTailCover) {
                if (tail)
                    vTailCover.setVisibility(VISIBLE);
                else
                    vTailCover.setVisibility(INVISIBLE);
            }
            if (null != tsk && null != tsk.plan) {
                // sToday can still be the null day when rows bind before PathFragment has set it.
                if (STimestamp.isDepNull(sToday))
                    sToday = STimestamp.getDepoch();
                // The status drives the dot, overdue marks, dimming and cross-out below; any
                // status other than delayed, ongoing or done gets the future dot.
                QTask.Status status = tsk.getStatus(sToday);

                int dotDrawable;
                switch (status) {
                    case delayed:
                        dotDrawable = R.drawable.xml_dot_none;
                        break;
                    case ongoing:
                        dotDrawable = R.drawable.xml_dot_partial;
                        break;
                    case done:
                        dotDrawable = R.drawable.xml_dot_all_done;
                        break;
                    default:
                        dotDrawable = R.drawable.xml_dot_future;
                        break;
                }
                View vDot = v.findViewById(R.id.item_v_dot);
                if (null != vDot)
                    vDot.setBackgroundResource(dotDrawable);

                TextView tvClock = v.findViewById(R.id.item_tv_clock);
                if (null != tvClock) {
                    String clock;
                    // A finished task shows when it was done relative to the start of the task's
                    // own day. One hour before that start is a gap under one DAY_SECOND span: 0 +
                    // 1 gives "-1d". One span plus a minute after it gives "+1d", and a time
                    // within the day shows the clock time.
                    if (tsk.isFinished()) {
                        long todayBegin = STimestamp.getDayBeginEpoch(tsk.depoch);
                        if (tsk.doneAt < todayBegin)
                            clock = "-" + ((todayBegin - tsk.doneAt) / SDateTime.DAY_SECOND + 1) + "d";
                        else if (tsk.doneAt >= (todayBegin + SDateTime.DAY_SECOND))
                            clock = "+" + ((tsk.doneAt - todayBegin) / SDateTime.DAY_SECOND) + "d";
                        else
                            clock = STimestamp.getClockString(STimestamp.getClock(tsk.doneAt), false);
                    } else {
                        // Open tasks show their reminder clock, or a dash placeholder when no
                        // reminder is set.
                        if (tsk.plan.remind) {
                            clock = STimestamp.getClockString(tsk.plan.remindClock, false);
                        } else {
                            clock = "--:--";
                        }
                    }
                    tvClock.setText(clock);
                }

                View vOverdue = v.findViewById(R.id.item_tv_overdue);
                View vInBg = v.findViewById(R.id.item_v_bg_in);
                View vOutBg = v.findViewById(R.id.item_v_bg_out);
                // The three views change only together; the inactive backgrounds become INVISIBLE
                // and keep their space, while the overdue label collapses with GONE.
                if (null != vOverdue && null != vInBg && null != vOutBg) {
                    if (status == QTask.Status.delayed) {
                        vOverdue.setVisibility(VISIBLE);
                        vInBg.setVisibility(VISIBLE);
                        vOutBg.setVisibility(VISIBLE);
                    } else {
                        vOverdue.setVisibility(GONE);
                        vInBg.setVisibility(INVISIBLE);
                        vOutBg.setVisibility(INVISIBLE);
                    }
                }

                STextView stvTitle = v.findViewById(R.id.item_stv_title);
                TextView tvTimes = v.findViewById(R.id.item_tv_times);
                TextView tvCategory = v.findViewById(R.id.item_tv_category);
                TextView tvNote = v.findViewById(R.id.item_tv_note);
                if (null != stvTitle && null != tvTimes && null != tvCategory && null != tvNote) {
                    int titleColor;
                    int descColor;
                    int tagColor;
                    int tagBg;
                    // Done tasks and tasks dated after today use the dim palette, and only done
                    // tasks get the cross-out line.
                    if (status == QTask.Status.done || tsk.depoch > sToday) { // dim display
                        titleColor = ContextCompat.getColor(v.getContext(), R.color.colorPathDimText);
                        descColor = ContextCompat.getColor(v.getContext(), R.color.colorPathDescDimText);
                        tagColor = ContextCompat.getColor(v.getContext(), R.color.colorPathTagDimText);
                        tagBg = R.drawable.xml_tag_bg_dim;
                    } else {
                        titleColor = ContextCompat.getColor(v.getContext(), R.color.colorPathItemText);
                        descColor = ContextCompat.getColor(v.getContext(), R.color.colorPathDescText);
                        tagColor = ContextCompat.getColor(v.getContext(), R.color.colorPathTagText);
                        tagBg = R.drawable.xml_tag_bg;
                    }

                    stvTitle.setTextColor(titleColor);
                    stvTitle.setText(tsk.plan.title);
                    stvTitle.setCrossOutLine(status == QTask.Status.done);

                    String times = "";

                    tvTimes.setTextColor(titleColor);
                    tvTimes.setText(times);
                    if (times.isEmpty()) {
                        tvTimes.setVisibility(GONE);
                    } else {
                        tvTimes.setVisibility(VISIBLE);
                    }

                    tvCategory.setTextColor(tagColor);
                    tvCategory.setBackgroundResource(tagBg);
                    // An empty category name falls back to the default label string.
                    String category = tsk.plan.category.getName();
                    if (category.isEmpty())
                        category = v.getContext().getString(R.string.slib_default);
                    tvCategory.setText(category);

                    tvNote.setTextColor(descColor);
                    tvNote.setText(tsk.plan.note);
                }
            }
        }
    }

    /**
     * Item type for header rows, shared by init and newItem(int, boolean).
     */
    static private final int ITEM_TYPE_TOP = 1;
    /**
     * Binds a header row, drawing nothing without a view or with a null day; the day status picks
     * the dot and whether the date or the no-plan message is shown.
     */
    protected void topItemViewOnUpdate(View v, Item i, String jumpToItem) {
        log("topItemViewOnUpdate");

        int dep = STimestamp.depNull();
        boolean tail = false;

        ItemData data = getData(i);
        if (null != data) {
            dep = data.depoch;
            tail = data.isTail;
        }

        if (null != v && !STimestamp.isDepNull(dep)) {
            int dotDrawable = R.drawable.xml_path_dot_d;
            int lineColor = R.color.colorPathLine;
            int content;

            // Day statuses NONE to EMPTY each pick a dot and show the date; any other value shows
            // the no-plan message and clears the line color.
            switch (SStatusController.major().get(dep)) {
                case QTask.DAY_STATUS_NONE:
                    dotDrawable = R.drawable.xml_path_dot_n;
                    content = 0;
                    break;
                case QTask.DAY_STATUS_PARTIAL:
                    dotDrawable = R.drawable.xml_path_dot_p;
                    content = 0;
                    break;
                case QTask.DAY_STATUS_ALL_DONE:
                    dotDrawable = R.drawable.xml_path_dot_a;
                    content = 0;
                    break;
                case QTask.DAY_STATUS_FUTURE:
                case QTask.DAY_STATUS_EMPTY:
                    dotDrawable = R.drawable.xml_path_dot_d;
                    content = 0;
                    break;
                default:
                    dotDrawable = R.drawable.xml_path_dot_d;
                    content = R.string.path_no_plan;
                    lineColor = 0;
                    break;
            }

            Context context = v.getContext();

            View vDot = v.findViewById(R.id.item_v_dot_top);
            if (null != vDot)
                vDot.setBackgroundResource(dotDrawable);

            // The line below the dot is transparent on a tail header, which PathFragment creates
            // when the day has no plans, and in the default status case.
            View vLine = v.findViewById(R.id.item_v_line_top);
            if (null != vLine) {
                int color = Color.TRANSPARENT;
                if (!tail && lineColor != 0) {
                    color = ContextCompat.getColor(context, lineColor);
                }
                vLine.setBackgroundColor(color);
            }

            TextView tv = v.findViewById(R.id.item_tv_msg);
            if (null != tv) {
                String msg;
                // The date string gets the pretty day name appended in parentheses when that name
                // is non-empty.
                if (0 == content) {
                    msg = STimestamp.getDepochDateString(dep, true);
                    String dn = STimestamp.getPrettyDepochName(context, dep);
                    if (!dn.isEmpty())
                        msg += " (" + dn + ")";
                } else {
                    msg = context.getString(content);
                }
                tv.setText(msg);
            }
        }
    }

    @Override
    protected void tailMarginItemViewOnUpdate(View v, Item item) {
        log("tailMarginItemViewOnUpdate");
        // nothing to do
    }

    /**
     * Per-row payload: headers use the two-argument constructor and leave tsk null, while task
     * rows carry the task, the day it was listed under and the tail flag.
     */
    static public class ItemData {
        int depoch;
        boolean isTail;
        QTask tsk;
        ItemData(int depoch, boolean tail) {
            tsk = null;
            this.depoch = depoch;
            isTail = tail;
        }
        ItemData(QTask tsk, int depoch, boolean tail) {
            this.tsk = tsk;
            this.depoch = depoch;
            isTail = tail;
        }
    }

    static Item newItem(int depoch, boolean tail) {
        ItemData data = new ItemData(depoch, tail);
        return new Item(ITEM_TYPE_TOP, data);
    }
    /**
     * Task items use the default item type, so they bind through itemViewOnUpdate.
     */
    static Item newItem(QTask tsk, int depoch, boolean tail) {
        ItemData data = new ItemData(tsk, depoch, tail);
        return new Item(data);
    }
    /**
     * Returns null for a null item, otherwise the item's data read as ItemData.
     */
    static ItemData getData(Item item) {
        if (null == item)
            return null;
        return item.getData(ItemData.class);
    }

    /**
     * Today as a day number, shared by all rows; it starts as the null day and is written by
     * PathFragment.updateTasks and, when still null, by itemViewOnUpdate.
     */
    static int sToday = STimestamp.depNull();
    private static void log(String s) {
    }
}
