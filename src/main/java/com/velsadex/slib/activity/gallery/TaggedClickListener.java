/*
 * Lets one click listener class serve many screens: kind picks the target, and owner and argument
 * are cast to what that target takes. Kinds 0 to 5 forward to static handlers in the gallery, the
 * dialogs and login, while 6 and the default forward to item listeners. Kind 7 toggles a task's
 * done state on its ScheduleEntry and writes the row to the records table. It then moves the plan
 * between the controller's active and done maps, clears its notification entry when done, updates
 * its stat, and finally calls the listener and schedules or cancels a delayed refresh.
 */
package com.velsadex.slib.activity.gallery;

import android.app.Dialog;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;

import com.velsadex.slib.activity.SActivityBase;
import com.velsadex.slib.android.SNotifySounds;
import com.velsadex.slib.core.SFragment;
import com.velsadex.slib.dialog.SInputCodeDlg;
import com.velsadex.slib.dialog.SPmtDlg;
import com.velsadex.slib.login.SLogin;
import com.velsadex.slib.utils.SDateTime;
import com.velsadex.slib.widget.STextEditor;

import java.util.HashMap;

import handler.ClickHandler;

import app.plan.CategoryItem;
import app.plan.DataController;
import app.plan.ItemEventListener;
import app.plan.ItemSelectListener;
import app.plan.PlanListItem;
import app.plan.PlanRecord;
import app.plan.ReminderRecord;
import app.plan.ScheduleEntry;
import app.plan.TaskActionListener;
import app.plan.TaskCheckBoxController;

import notification.NotificationState;

/**
 * Click listener that dispatches to a handler chosen by kind, with an owner and an extra argument.
 */
public final class TaggedClickListener implements View.OnClickListener {
    public final Object owner;
    public final Object argument;
    public final int kind;

    public TaggedClickListener(final int kind, final Object owner, final Object argument) {
        this.kind = kind;
        this.owner = owner;
        this.argument = argument;
    }

    @Override
    public final void onClick(final View view) {
        switch (this.kind) {
            case 0:
                SGalleryClipFragment.onConfirmClicked((SGalleryClipFragment) this.owner, (SGalleryActivity) this.argument, view);
                break;
            case 1:
                SGalleryReviewFragment.onCancelClicked((SGalleryReviewFragment) this.owner, (SGalleryActivity) this.argument, view);
                break;
            case 2:
                SInputCodeDlg.onConfirmClicked((SInputCodeDlg) this.owner, (STextEditor) this.argument, view);
                break;
            case 3:
                SPmtDlg.onButtonClicked((SPmtDlg) this.owner, (Dialog) this.argument, view);
                break;
            case 4:
                SLogin.onActivityLoginClicked((SActivityBase) this.owner, (SLogin.EventHandler) this.argument, view);
                break;
            case 5:
                SLogin.onFragmentLoginClicked((SFragment) this.owner, (SLogin.EventHandler) this.argument, view);
                break;
            case 6:
                // Does nothing when the category item has no select listener.
                CategoryItem categoryItem = (CategoryItem) this.owner;
                final ItemSelectListener listener = categoryItem.selectListener;
                if (listener != null)
                    listener.onSelect(categoryItem);
                break;
            case 7:
                TaskCheckBoxController taskCheckBoxController = (TaskCheckBoxController) this.owner;
                ImageView imageView = (ImageView) this.argument;
                final ScheduleEntry plan = taskCheckBoxController.plan;
                // Kind 7 needs both the entry and the ImageView, whose context is used to get the
                // DataController.
                if (plan == null || imageView == null) return;
                // flags holds the check time: zero or below means unchecked, so a click stamps the
                // current epoch time and checks the box, while a positive value is reset to 0.
                if (plan.flags <= 0) {
                    plan.flags = SDateTime.getEpochTime();
                    taskCheckBoxController.checked = true;
                } else {
                    plan.flags = 0;
                    taskCheckBoxController.checked = false;
                }

                DataController dataController = DataController.getInstance(imageView.getContext());
                final ScheduleEntry saveRecord = taskCheckBoxController.plan;
                if (saveRecord != null && saveRecord.plan != null) {
                    // An unset epoch is filled from SDateTime.getDepoch(0) before saving.
                    if (saveRecord.epoch <= 0) {
                        saveRecord.epoch = SDateTime.getDepoch(0);
                    }
                    HashMap map = DataController.recordToMap(saveRecord);
                    // A positive id updates the existing row. Otherwise the row is inserted and
                    // the returned id is parsed back, so the next toggle updates instead of
                    // inserting again; a non-numeric id is logged and the old id is kept.
                    if (saveRecord.id > 0) {
                        synchronized (dataController) {
                            dataController.mDb.table("records").where("id", "=", "" + saveRecord.id).update(map);
                        }
                    } else {
                        final String newId;
                        synchronized (dataController) {
                            newId = dataController.mDb.table("records").insert(map);
                        }
                        try {
                            saveRecord.id = Integer.parseInt(newId);
                            DataController.log("saveTask done: " + saveRecord.id);
                        } catch (Exception e) {
                            DataController.log("Exception:" + e.getMessage());
                        }
                    }
                    final PlanRecord savedPlan = saveRecord.plan;
                    if (savedPlan != null) {
                        int depoch = SDateTime.getDepoch(0);
                        // isRepeatPending picks the bucket: true moves the plan into donePlans and
                        // false back into activePlans, both keyed by plan id, so this code leaves
                        // the plan in only one of the two.
                        if (savedPlan.isRepeatPending(depoch, dataController.getDoneAt(depoch, saveRecord.plan))) {
                            dataController.activePlans.remove(saveRecord.plan.id);
                            dataController.donePlans.put(saveRecord.plan.id, saveRecord.plan);
                        } else {
                            dataController.donePlans.remove(saveRecord.plan.id);
                            dataController.activePlans.put(saveRecord.plan.id, saveRecord.plan);
                        }
                    }
                    // Once the task is checked, the notification entry keyed by the record id is
                    // deleted.
                    if (saveRecord.flags > 0) {
                        NotificationState notificationState = NotificationState.getInstance();
                        ((SparseArray) notificationState.entries).delete(saveRecord.id);
                    }

                    ClickHandler.getInstance().update(saveRecord.epoch);

                    if (saveRecord.plan != null) {
                        PlanRecord statPlan = saveRecord.plan;
                        if (statPlan.category != null) {
                            // The stat row for this epoch, plan and category gets done set to 1
                            // when flags is positive and 0 otherwise; a plan without a category
                            // gets no stat update.
                            ReminderRecord reminderRecord = dataController.getStat(saveRecord.epoch, statPlan.id, saveRecord.plan.category.id);
                            if (reminderRecord != null) {
                                int flag = 0;
                                if (saveRecord.flags > flag)
                                    flag = 1;
                                reminderRecord.done = flag;
                                dataController.updateStat(reminderRecord);
                            }
                        }
                    }
                }
                // onSecondary runs after every toggle, even when nothing was saved because the
                // entry had no plan.
                final TaskActionListener taskActionListener = taskCheckBoxController.listener;
                if (taskActionListener != null)
                    taskActionListener.onSecondary();
                // Checking plays a notify sound at volume 0.1 and posts the refresher 150 ms
                // later; unchecking cancels any pending refresher and calls onPrimary at once.
                if (taskCheckBoxController.plan.flags > 0) {
                    SNotifySounds.getInstance().play(4, 0.1f);
                    taskCheckBoxController.handler.postDelayed(taskCheckBoxController.refresher, 150L);
                } else {
                    taskCheckBoxController.handler.removeCallbacks(taskCheckBoxController.refresher);
                    final TaskActionListener taskActionListener2 = taskCheckBoxController.listener;
                    if (taskActionListener2 != null)
                        taskActionListener2.onPrimary();
                }
                break;
            default:
                // Any kind above 7 is treated as a PlanListItem click and forwarded to its owner
                // listener when one is set.
                PlanListItem planListItem = (PlanListItem) this.owner;
                final ItemEventListener itemListener = planListItem.owner;
                if (itemListener != null)
                    itemListener.onClick();
                break;
        }
    }
}
