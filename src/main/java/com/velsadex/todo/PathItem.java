/*
 * Binds one row of a day-by-day task path. A row is a date header carrying a day status, a task
 * row, or an empty placeholder, and getLayoutResMap() gives the layout for each. setupView() runs
 * the header part for every row: dot, tail cover, connecting line and date or no-plan text. It
 * then, for a task with a plan, also sets the status dot, the clock text, the overdue views and
 * the dimmed or normal text styling. Every findViewById result is null-checked, so each layout
 * only gets the parts it actually holds. setTail() marks the last row so its line is hidden and
 * its tail cover shown.
 */
package com.velsadex.todo;

import android.content.Context;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.velsadex.slib.utils.SDateTime;
import com.velsadex.slib.widget.STextView;
import com.velsadex.slib.widget.listview.SListViewItem;

class PathItem extends SListViewItem {
    private static final String TAG = "PathItem";
    private static final boolean DEBUG = false;
    private static final int ITEM_TYPE_TOP = 1;
    private static final int ITEM_TYPE_NORMAL = 2;
    private static final int ITEM_TYPE_EMPTY = 3;

    private final QTask mTask;
    /**
     * mDepoch and mDayStatus matter only for header rows. The task and empty constructors set them
     * to 0 and -1.
     */
    private final int mDepoch, mDayStatus;
    private boolean mIsTail;

    /**
     * Cached today depoch shared by all rows. It is filled on first use while still 0 or below,
     * and not refreshed after that.
     */
    static int sToday;

    static SparseIntArray getLayoutResMap() {
        SparseIntArray layoutResMap = new SparseIntArray();
        layoutResMap.put(ITEM_TYPE_TOP, R.layout.item_path_top);
        layoutResMap.put(ITEM_TYPE_NORMAL, R.layout.item_path_unit);
        layoutResMap.put(ITEM_TYPE_EMPTY, R.layout.item_general_empty);
        return layoutResMap;
    }

    PathItem(QTask task) {
        ViewType = ITEM_TYPE_NORMAL;
        mTask = task;
        mDepoch = 0;
        mDayStatus = -1;
        mIsTail = false;
    }

    PathItem(int depoch, int dayStatus) {
        ViewType = ITEM_TYPE_TOP;
        mTask = null;
        mDepoch = depoch;
        mDayStatus = dayStatus;
        mIsTail = false;
    }

    PathItem() {
        ViewType = ITEM_TYPE_EMPTY;
        mTask = null;
        mDepoch = 0;
        mDayStatus = -1;
        mIsTail = false;
    }

    @Override
    protected void setupView(View cell) {
        if (cell != null) {
            int dotRes;
            int msgRes = 0;
            int colorRes = R.color.colorPathLine;
            // NONE, PARTIAL and ALL_DONE pick the none, partial and all-done dots. FUTURE and
            // EMPTY use the plain dot but keep the date text and the line colour. Any other value,
            // including the -1 of task and empty rows, shows the no-plan message with no line
            // colour.
            switch (mDayStatus) {
                case QTask.DAY_STATUS_NONE:
                    dotRes = R.drawable.xml_path_dot_n;
                    break;
                case QTask.DAY_STATUS_PARTIAL:
                    dotRes = R.drawable.xml_path_dot_p;
                    break;
                case QTask.DAY_STATUS_ALL_DONE:
                    dotRes = R.drawable.xml_path_dot_a;
                    break;
                case QTask.DAY_STATUS_FUTURE:
                case QTask.DAY_STATUS_EMPTY:
                    dotRes = R.drawable.xml_path_dot_d;
                    break;
                default:
                    dotRes = R.drawable.xml_path_dot_d;
                    msgRes = R.string.path_no_plan;
                    colorRes = 0;
                    break;
            }

            Context context = cell.getContext();

            View dot = cell.findViewById(R.id.item_v_dot_top);
            if (dot != null) {
                dot.setBackgroundResource(dotRes);
            }

            dot = cell.findViewById(R.id.item_v_tail_cover);
            if (dot != null) {
                if (mIsTail) {
                    dot.setVisibility(View.VISIBLE);
                } else {
                    dot.setVisibility(View.INVISIBLE);
                }
            }

            dot = cell.findViewById(R.id.item_v_line_top);
            if (dot != null) {
                int color;
                // A transparent line is used for the tail row and for rows whose status gave no
                // line colour.
                if (mIsTail || colorRes == 0) {
                    color = 0;
                } else {
                    color = ContextCompat.getColor(context, colorRes);
                }
                dot.setBackgroundColor(color);
            }

            TextView tv = cell.findViewById(R.id.item_tv_msg);
            if (tv != null) {
                String msg;
                // With no message resource chosen, the text is the depoch's date string, with its
                // pretty name added in brackets when that name is not empty.
                if (msgRes == 0) {
                    msg = SDateTime.getDateString(mDepoch);
                    String prettyDate = QTask.getPrettyDepochName(context, mDepoch);
                    if (!prettyDate.isEmpty()) {
                        msg += " (" + prettyDate + ")";
                    }
                } else {
                    msg = context.getString(msgRes);
                }
                tv.setText(msg);
            }

            // The task part runs only for task rows whose task has a plan. Header and empty rows
            // have a null mTask.
            if (mTask != null && mTask.plan != null) {
                if (sToday <= 0) {
                    sToday = SDateTime.getDepoch(0);
                }
                // The status is taken against the cached today. delayed, ongoing and done map to
                // the none, partial and all-done dots. Any other status gets the future dot.
                QTask.Status status = mTask.getStatus(sToday);
                int dotBg;
                switch (status) {
                    case delayed:
                        dotBg = R.drawable.xml_dot_none;
                        break;
                    case ongoing:
                        dotBg = R.drawable.xml_dot_partial;
                        break;
                    case done:
                        dotBg = R.drawable.xml_dot_all_done;
                        break;
                    default:
                        dotBg = R.drawable.xml_dot_future;
                        break;
                }
                View v = cell.findViewById(R.id.item_v_dot);
                if (v != null) {
                    v.setBackgroundResource(dotBg);
                }

                TextView clockTv = cell.findViewById(R.id.item_tv_clock);
                if (clockTv != null) {
                    String clockTxt;
                    // A doneAt of 0 or below counts as not done, and the reminder clock is shown
                    // instead.
                    if (mTask.doneAt > 0) {
                        int dayBegin = SDateTime.getDayBeginEpoch(mTask.depoch);
                        if (mTask.doneAt < dayBegin) {
                            // Done before the task's day began, counted in whole DAY_SECOND steps
                            // plus one. For example, a doneAt less than one DAY_SECOND before
                            // dayBegin gives 0 + 1, shown as "-1d".
                            clockTxt = "-" + ((dayBegin - mTask.doneAt) / SDateTime.DAY_SECOND + 1) + "d";
                        } else {
                            if (mTask.doneAt >= dayBegin + SDateTime.DAY_SECOND) {
                                // Done on a later day, counted in whole DAY_SECOND steps after
                                // dayBegin. For example, exactly two DAY_SECONDs after gives
                                // "+2d".
                                clockTxt = "+" + ((mTask.doneAt - dayBegin) / SDateTime.DAY_SECOND) + "d";
                            } else {
                                // Done within the task's own day, so the time of day is shown.
                                int clock = SDateTime.getClock(mTask.doneAt);
                                clockTxt = SDateTime.getClockString(context, clock, false);
                            }
                        }

                    } else {
                        if (mTask.plan.remind) {
                            clockTxt = SDateTime.getClockString(context, mTask.plan.remindClock, false);
                        } else {
                            // A placeholder is shown when there is no completion and no reminder.
                            clockTxt = "--:--";
                        }
                    }
                    clockTv.setText(clockTxt);
                }

                View tvOd = cell.findViewById(R.id.item_tv_overdue);
                View vBgIn = cell.findViewById(R.id.item_v_bg_in);
                View vBgOut = cell.findViewById(R.id.item_v_bg_out);
                // The overdue label and both overdue backgrounds change only when all three views
                // exist. They show only for delayed tasks.
                if (tvOd != null && vBgIn != null && vBgOut != null) {
                    if (status == QTask.Status.delayed) {
                        tvOd.setVisibility(View.VISIBLE);
                        vBgIn.setVisibility(View.VISIBLE);
                        vBgOut.setVisibility(View.VISIBLE);
                    } else {
                        // The label is GONE so it gives up its space, while the backgrounds are
                        // INVISIBLE and keep theirs.
                        tvOd.setVisibility(View.GONE);
                        vBgIn.setVisibility(View.INVISIBLE);
                        vBgOut.setVisibility(View.INVISIBLE);
                    }
                }

                STextView title = cell.findViewById(R.id.item_stv_title);
                TextView times = cell.findViewById(R.id.item_tv_times);
                TextView category = cell.findViewById(R.id.item_tv_category);
                TextView note = cell.findViewById(R.id.item_tv_note);
                if (title != null && times != null && category != null && note != null) {
                    int color, descColor, tagColor;
                    // Text is dimmed for done tasks and for tasks dated after today. Delayed and
                    // ongoing tasks keep the normal colours.
                    if (status==QTask.Status.done || mTask.depoch > sToday) {
                        color = ContextCompat.getColor(cell.getContext(), R.color.colorPathDimText);
                        descColor = ContextCompat.getColor(cell.getContext(), R.color.colorPathDescDimText);
                        tagColor = ContextCompat.getColor(cell.getContext(), R.color.colorPathTagDimText);
                        tv = category;
                    } else {
                        color = ContextCompat.getColor(cell.getContext(), R.color.colorPathItemText);
                        descColor = ContextCompat.getColor(cell.getContext(), R.color.colorPathDescText);
                        tagColor = ContextCompat.getColor(cell.getContext(), R.color.colorPathTagText);
                        tv = category;
                    }
                    title.setTextColor(color);
                    times.setTextColor(color);
                    tv.setTextColor(tagColor);
                    note.setTextColor(descColor);
                    title.setText(mTask.plan.title);
                    // Only done tasks get the cross-out line.
                    title.setCrossOutLine(status == QTask.Status.done);
                    // The times view is always cleared and hidden here.
                    times.setText("");
                    times.setVisibility(View.GONE);
                    int backgroundRes;
                    if (status==QTask.Status.done || mTask.depoch > sToday) {
                        backgroundRes = R.drawable.xml_tag_bg_dim;
                    } else {
                        backgroundRes = R.drawable.xml_tag_bg;
                    }
                    category.setBackgroundResource(backgroundRes);
                    // An empty category name is shown as the default label, the same way as in the
                    // category list.
                    String catName = mTask.plan.category.getName();
                    if (catName.isEmpty()) {
                        catName = cell.getContext().getString(R.string.slib_default);
                    }
                    category.setText(catName);

                    note.setText(mTask.plan.note);
                }
            }
        }
    }

    void setTail(boolean isTail) {
        mIsTail = isTail;
    }

    QTask getTask() {
        return mTask;
    }

    private static void log(@SuppressWarnings("SameParameterValue") String msg) {
    }
}
