/*
 * Configures the widget library for a standard home-screen widget that lists up to three tasks.
 * init registers the main activity class and a callback on SWidgets.configure. loadJson queries
 * the tasks for today's depoch and encodes them, together with the current time, as a JSON string,
 * or encodes a notice text when the query returns null. onUpdate decodes that string into
 * RemoteViews, showing either the task rows or an empty or error message. onClick marks an
 * unfinished task done, saves it and refreshes the widgets, and TASK_BAR_ELEMENTS maps each row
 * slot to its view ids.
 */
package com.velsadex.todo;

import android.app.PendingIntent;
import android.content.Context;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.RemoteViews;

import com.velsadex.slib.account.SUsrAcc;
import com.velsadex.slib.android.SNotifySounds;
import com.velsadex.slib.android.SWidgets;
import com.velsadex.slib.calendar.STimestamp;
import com.velsadex.slib.platform.SDataController;

import java.util.List;

public class WidgetConfigures {
    private static final boolean DEBUG = false;
    private static final String TAG = "WidgetConfigures";

    public static void init() {
        SWidgets.configure.mainClass = MainActivity.class;
        SWidgets.configure.callback = new SWidgets.Callback() {
            @Override
            public int getLayoutId() {
                return R.layout.widget_layout_standard;
            }

            @Override
            public int getBodyResId() {
                return R.id.wdg_std_lay_body;
            }

            @Override
            public void onUpdate(RemoteViews views, Context context, int appWidgetId, String json) {
                // Without views or a context, the update is skipped entirely.
                if (views == null || context == null)
                    return;

                QTask.WidgetData widgetData = null;
                // A null or empty string leaves widgetData null, which leads to the empty-message
                // branch below.
                if (json != null && !json.isEmpty())
                    widgetData = QTask.getWidgetData(json);
                if (widgetData != null) {
                    // The date and the "updated at" time come from the depoch and timestamp stored
                    // in the JSON when it was loaded.
                    views.setTextViewText(R.id.wdg_std_tv_date, STimestamp.getDepochDateString(widgetData.depoch, false));
                    String upd = context.getString(R.string.slib_updated_at_x);
                    // The "X" placeholder is replaced by the short time of the last load.
                    upd = upd.replace("X", STimestamp.getShortTimeString(widgetData.timestamp, false));
                    views.setTextViewText(R.id.wdg_std_tv_upd, upd);
                    // The updated label and the refresh icon share a single pending intent built
                    // with request code 0.
                    PendingIntent pendingIntent = SWidgets.makeNotifyPendingIntent(context, 0, appWidgetId);
                    views.setOnClickPendingIntent(R.id.wdg_std_tv_upd, pendingIntent);
                    views.setOnClickPendingIntent(R.id.wdg_std_iv_refresh, pendingIntent);
                }

                if (widgetData != null && widgetData.tsks != null && widgetData.tsks.length > 0) {
                    // The data controller is enabled before the current account is read to get the
                    // VIP flag passed to each row.
                    SDataController.major().enable(context);
                    SUsrAcc usrAcc = SUsrAcc.current();
                    boolean vip = usrAcc.isVip();
                    views.setViewVisibility(R.id.wdg_std_lay_list, View.VISIBLE);
                    views.setViewVisibility(R.id.wdg_std_tv_empty, View.INVISIBLE);
                    // The loop runs over the row slots, not the tasks, so tasks beyond the slot
                    // count are not shown and unused slots are hidden. For example, with 2 tasks,
                    // slots 1 and 2 show and slot 3 is hidden.
                    for (int i = 0; i < TASK_BAR_ELEMENTS.length; i ++) {
                        QTask task = null;
                        if (i < widgetData.tsks.length)
                            task = widgetData.tsks[i];
                        TaskBarElements elements = TASK_BAR_ELEMENTS[i];
                        if (task != null) {
                            views.setViewVisibility(elements.frame, View.VISIBLE);
                            task.updateWidgetDisplay(context,0,appWidgetId,views,elements,vip);
                        } else {
                            views.setViewVisibility(elements.frame, View.INVISIBLE);
                        }
                    }
                } else {
                    views.setViewVisibility(R.id.wdg_std_lay_list, View.INVISIBLE);
                    views.setViewVisibility(R.id.wdg_std_tv_empty, View.VISIBLE);
                    // An error text is shown at 16dip, larger than the 14dip default empty
                    // message.
                    if (widgetData != null && widgetData.err != null && !widgetData.err.isEmpty()) {
                        views.setTextViewText(R.id.wdg_std_tv_empty, widgetData.err);
                        views.setTextViewTextSize(R.id.wdg_std_tv_empty, TypedValue.COMPLEX_UNIT_DIP, 16.f);
                    } else {
                        views.setTextViewText(R.id.wdg_std_tv_empty, context.getString(R.string.widget_empty));
                        views.setTextViewTextSize(R.id.wdg_std_tv_empty, TypedValue.COMPLEX_UNIT_DIP, 14.f);
                    }
                }
            }

            @Override
            public void onLoadFinished(Context context) {
                DataController.checkForNotification(context);
            }

            @Override
            public void loadJson(Context context, int appWidgetId, int layout, SWidgets.LoadJsonCallback callback) {
                // The time is read once, so the queried depoch and the stored timestamp describe
                // the same moment.
                long now = STimestamp.getCurEpoch();
                int depoch = STimestamp.getDepoch(now);
                SDataController.major().enable(context);
                DataController.major(context).queryWidgetTasks(depoch, tsks -> {
                    String json;
                    if (tsks != null) {
                        log("debug loadJson: " + tsks.size());
                        json = QTask.getWidgetJson(depoch, now, tsks);
                    } else {
                        // When the query returns null, the notice text is encoded in place of a
                        // task list.
                        json = QTask.getWidgetJson(depoch, now, context.getString(R.string.slib_widget_upd_notice));
                    }
                    if (callback != null)
                        callback.onDone(json);
                });
            }

            @Override
            public void onClick(Context context, long dataId) {
                log("onClick: " + dataId);
                SDataController.major().enable(context);
                // Only positive ids are queried, and the id is narrowed to int.
                if (dataId > 0) {
                    DataController.major(context).queryTask((int) dataId, task -> {
                        // Clicking a task that is already finished does nothing.
                        if (task != null && !task.isFinished()) {
                            // The task's doneAt is set to the current time before it is saved.
                            task.doneAt = STimestamp.getCurEpoch();
                            DataController.major(context).saveTask(task, () -> {
                                // After the save completes, a sound plays and every widget is
                                // refreshed so the row shows its new state.
                                SNotifySounds.getInstance().play(4, 0.1f);
                                DataController.updateWidgets(context);
                            });
                        }
                    });
                }
            }

            @Override
            public List<SWidgets.MappingLayout> getMappingLayouts() {
                return null;
            }
        };
    }

    /**
     * There is one entry per row slot in the widget layout, and this array's length caps the
     * displayed tasks at three.
     */
    private static final TaskBarElements[] TASK_BAR_ELEMENTS = new TaskBarElements[] {
            new TaskBarElements(R.id.wdg_std_lay_frame1, R.id.wdg_std_lay_bg_out1, R.id.wdg_std_lay_bg_in1, R.id.wdg_std_iv_bg1, R.id.wdg_std_tv_time1, R.id.wdg_std_iv_repeat1, R.id.wdg_std_iv_done1, R.id.wdg_std_tv_title1, R.id.wdg_std_tv_category1, R.id.wdg_std_iv_tag1, R.id.wdg_std_tv_note1),
            new TaskBarElements(R.id.wdg_std_lay_frame2, R.id.wdg_std_lay_bg_out2, R.id.wdg_std_lay_bg_in2, R.id.wdg_std_iv_bg2, R.id.wdg_std_tv_time2, R.id.wdg_std_iv_repeat2, R.id.wdg_std_iv_done2, R.id.wdg_std_tv_title2, R.id.wdg_std_tv_category2, R.id.wdg_std_iv_tag2, R.id.wdg_std_tv_note2),
            new TaskBarElements(R.id.wdg_std_lay_frame3, R.id.wdg_std_lay_bg_out3, R.id.wdg_std_lay_bg_in3, R.id.wdg_std_iv_bg3, R.id.wdg_std_tv_time3, R.id.wdg_std_iv_repeat3, R.id.wdg_std_iv_done3, R.id.wdg_std_tv_title3, R.id.wdg_std_tv_category3, R.id.wdg_std_iv_tag3, R.id.wdg_std_tv_note3),
    };

    /**
     * Holds the view ids of one task row; onUpdate passes it to QTask.updateWidgetDisplay to fill
     * that row.
     */
    static final class TaskBarElements {
        int frame, out, in, bg, time, rpt, done, title, cat, tag, note;

        TaskBarElements(int frame, int out, int in, int bg, int time, int rpt, int done, int title, int cat, int tag, int note) {
            this.frame = frame;
            this.out = out;
            this.in = in;
            this.bg = bg;
            this.time = time;
            this.rpt = rpt;
            this.done = done;
            this.title = title;
            this.cat = cat;
            this.tag = tag;
            this.note = note;
        }
    }

    private static void log(String s) {
        if (DEBUG)
            Log.d(TAG, s);
    }
}
