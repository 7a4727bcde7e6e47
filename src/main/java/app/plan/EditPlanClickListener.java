/*
 * Handles every tap on the plan editing screen, with the action set at construction selecting a
 * picker, popup, range toggle, cancel or save. Most actions first close open popups, and pickers
 * report back through BgStateHolder objects built with a numeric code. Saving (action 8) writes
 * the plan to the plans table, files it into the controller's plan maps and rebuilds its day
 * records to fit the edited period and repeat rule, then finishes with result 1.
 */
package app.plan;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import com.velsadex.slib.activity.STextInputActivity;
import com.velsadex.slib.db.SDbQuery;
import com.velsadex.slib.dialog.SDatePicker;
import com.velsadex.slib.dialog.SNumberPickerDlg;
import com.velsadex.slib.dialog.STimePickerDlg;
import com.velsadex.slib.info.SConfigsBase;
import com.velsadex.slib.platform.SRecord;
import com.velsadex.slib.utils.SDateTime;
import com.velsadex.slib.widget.SPromptWindow;
import com.velsadex.todo.EditPlanActivity;
import com.velsadex.todo.R;
import com.velsadex.todo.RepeatBubble;
import app.notify.NotificationState;

import java.util.ArrayList;
import java.util.HashMap;

public final class EditPlanClickListener implements View.OnClickListener {
    public final int action;
    public final EditPlanActivity activity;

    public EditPlanClickListener(EditPlanActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        EditPlanActivity activity;
        switch(action) {
            case 0:
                activity = this.activity;
                activity.hidePopups();
                SPromptWindow prompt = activity.promptWindow;
                // Without a prompt window the tap only closes popups; otherwise the delete
                // question opens with OK and Cancel, and its close is reported with code 7.
                if (prompt != null) {
                    prompt.setupButtons(activity.getString(R.string.slib_ok), 1, activity.getString(R.string.slib_cancel), 1);
                    activity.promptWindow.setOnWindowClosed(new BgStateHolder(activity, 7));
                    activity.promptWindow.open(0, activity.getString(R.string.del_confirm_question), null);
                }
                break;
            case 1:
                activity = this.activity;
                activity.hidePopups();
                PlanRecord plan = activity.plan;
                if (plan != null) {
                    // Opens the end-date picker at the current end day, passing the day after the
                    // start as the second date; the result returns with code 5.
                    SDatePicker.showDialog(activity, SRecord.getDepochString(plan.endEpoch), SRecord.getDepochString(plan.startEpoch + 1), null, new BgStateHolder(activity, 5));
                }
                break;
            case 2:
                activity = this.activity;
                activity.hidePopups();
                plan = activity.plan;
                if (plan != null) {
                    // Splits the stored minutes into hour and minute, e.g. 545 becomes 9 and 5;
                    // the result returns with code 6.
                    STimePickerDlg.showDialog(activity, plan.timeMinutes / 60, plan.timeMinutes % 60, new BgStateHolder(activity, 6));
                }
                break;
            case 3:
                activity = this.activity;
                activity.hidePopups();
                plan = activity.plan;
                if (plan != null) {
                    ArrayList<SNumberPickerDlg.Info> nums = new ArrayList();
                    SNumberPickerDlg.Info info = new SNumberPickerDlg.Info();
                    info.title = activity.getString(com.velsadex.slib.R.string.slib_tone);
                    info.minValue = 0;
                    // The tone picker spans every index of the tone id array, from 0 to its length
                    // minus one, starting at the plan's current tone.
                    info.maxValue = SConfigsBase.getToneIdArray().length - 1;
                    info.value = plan.toneIndex;
                    info.listener = new ToneListener(activity);
                    nums.add(info);
                    SNumberPickerDlg.showDialog(activity, nums);
                }
                break;
            case 4:
                activity = this.activity;
                // Closes only the two bubbles, leaving other popups as they are.
                activity.categoryBubble.hide();
                activity.repeatBubble.hide();
                break;
            case 5:
                activity = this.activity;
                // Action 5 makes the period a single day and 6 a range; both refresh the selector,
                // and the choice reaches endEpoch only on save.
                activity.isRange = false;
                activity.updateRangeSelector();
                break;
            case 6:
                activity = this.activity;
                activity.isRange = true;
                activity.updateRangeSelector();
                break;
            case 7:
                activity = this.activity;
                activity.hidePopups();
                plan = activity.plan;
                if (plan != null) {
                    String label = activity.getString(R.string.note);
                    // The note is edited in a separate activity, opened with request code 0 and
                    // reported back with code 4.
                    STextInputActivity.startActivityForResult(activity, label, plan.note, label, 0, new BgStateHolder(activity, 4));
                }
                break;
            case 8:
                activity = this.activity;
                activity.hidePopups();
                plan = activity.plan;
                if (plan != null) {
                    // Without a range the end is pulled back to the start, so occursOn sets no
                    // last day for a repeating plan.
                    if (!activity.isRange)
                        plan.endEpoch = plan.startEpoch;

                    DataController ctrl = DataController.getInstance(activity);
                    // An id of zero or below means the plan has never been stored and must be
                    // inserted.
                    if (plan.id <= 0) {
                        DataController.log("addPlan " + plan.title);
                        HashMap map = DataController.planToMap(plan);
                        String strId;
                        synchronized (ctrl) {
                            strId = ctrl.mDb.table("plans").insert(map);
                        }
                        DataController.log("strId " + strId);
                        DataController.log(strId);
                        try {
                            // The insert returns the new row id as a string; if it cannot be
                            // parsed, or any later step throws, the error is only logged and the
                            // screen still closes with result 1.
                            plan.id = Integer.parseInt(strId);
                            DataController.log("addPlan done: " + plan.id);
                            // Only unarchived plans are kept in the buffered map.
                            if (!plan.archived) {
                                ctrl.mBufferedPlans.put(plan.id, plan);
                                DataController.log("addPlan mBufferedPlans: " + ctrl.mBufferedPlans.size());
                            }
                            // isRepeatPending with a done count of 0 picks the map: a repeating
                            // plan whose range already ended goes to mFinishedPlans, any other to
                            // mActivePlans, archived or not.
                            int today = SDateTime.getDepoch(0);
                            (plan.isRepeatPending(today, 0) ? ctrl.mFinishedPlans : ctrl.mActivePlans).put(plan.id, plan);
                            // Create the records for every past day the new plan already covers
                            for (int day = plan.startEpoch; day <= today; day++) {
                                // E.g. a daily plan starting two days ago gets records for those
                                // two days and today, each also passed to NotificationState.
                                if (plan.occursOn(day)) {
                                    ScheduleEntry entry = ctrl.createRecord(day, plan);
                                    NotificationState.getInstance().addRecord(entry);
                                }
                            }
                        } catch (Exception e) {
                            DataController.log("Exception:" + e.getMessage());
                        }
                    } else {
                        // The category id the screen held before this save is kept for
                        // updateRecord, since it is replaced from the plan's category at the end.
                        int preCate = activity.categoryId;
                        // The plan leaves both maps first so that afterwards it sits in at most
                        // one of them; an archived plan is not put back.
                        ctrl.mActivePlans.remove(plan.id);
                        ctrl.mFinishedPlans.remove(plan.id);
                        HashMap map = DataController.planToMap(plan);
                        synchronized (ctrl) {
                            ctrl.mDb.table("plans").where("id", "=", "" + plan.id).update(map);
                        }
                        int today = SDateTime.getDepoch(0);
                        // Here the map choice uses today's done count, so a plan whose range ends
                        // today moves to mFinishedPlans once done.
                        if (!plan.archived) {
                            ctrl.mBufferedPlans.put(plan.id, plan);
                            DataController.log("editPlan mBufferedPlans: " + ctrl.mBufferedPlans.size());
                            (plan.isRepeatPending(today, ctrl.getDoneCount(today, plan)) ? ctrl.mFinishedPlans : ctrl.mActivePlans).put(plan.id, plan);
                        }
                        // Drop records that fall outside the edited period
                        int start = plan.startEpoch;
                        int end = plan.endEpoch;
                        SDbQuery.Query query = ctrl.mDb.table("records").where("plan_id", "=", "" + plan.id);
                        // With a range, records before the start or after the end are deleted,
                        // e.g. start 100 and end 110 remove days 99 and 111 but keep 100 to 110;
                        // without one only days before the start go.
                        ctrl.deleteRecords(end > start
                                ? query.parenthesisOpen().where("depoch", "<", "" + start)
                                .orWhere("depoch", ">", "" + end).parenthesisClose()
                                : query.where("depoch", "<", "" + start), plan);
                        if (plan.repeatMode == 0) {
                            // A one-time plan keeps only its latest record
                            int planId = plan.id;
                            HashMap lastMap;
                            synchronized (ctrl) {
                                lastMap = ctrl.mDb.table("records").where("plan_id", "=", "" + planId)
                                        .orderBy("depoch", "desc").first();
                            }
                            ScheduleEntry last = ctrl.toRecord(lastMap);
                            if (last != null) {
                                int lastId = last.id;
                                // Every other record of the plan is deleted, and the survivor is
                                // updated with the earlier category id.
                                ctrl.deleteRecords(ctrl.mDb.table("records")
                                        .where("plan_id", "=", "" + plan.id)
                                        .where("id", "!=", "" + lastId), plan);
                                ctrl.updateRecord(last, preCate);
                            } else {
                                int startDay = plan.startEpoch;
                                // With no record left, one is created only once the start day has
                                // arrived: on the end day if the range already closed, else today.
                                // E.g. start 100, end 105: today 110 gives day 105, today 103
                                // gives day 103.
                                if (today >= startDay) {
                                    int endDay = plan.endEpoch;
                                    ScheduleEntry entry = ctrl.createRecord(endDay > startDay && endDay < today ? endDay : today, plan);
                                    NotificationState.getInstance().addRecord(entry);
                                }
                            }
                        } else {
                            SparseIntArray existing = new SparseIntArray();
                            SparseArray records = ctrl.getPlanRecords(plan.id);
                            // Removes records whose day no longer fits the repeat rule and updates
                            // the rest; after removeAt the index steps back so the element that
                            // slid into slot i is not skipped.
                            for (int i = 0; i < records.size(); i++) {
                                ScheduleEntry entry = (ScheduleEntry) records.valueAt(i);
                                if (entry != null) {
                                    if (!plan.occursOn(entry.epoch)) {
                                        ctrl.deleteRecord(entry);
                                        records.removeAt(i);
                                        i--;
                                    } else {
                                        ctrl.updateRecord(entry, preCate);
                                    }
                                    // Every day seen is marked, including removed ones, so the
                                    // fill loop below creates nothing for them; such days fail
                                    // occursOn anyway.
                                    int day = entry.epoch;
                                    existing.put(day, day);
                                }
                            }
                            // Fill in the days that have no record yet
                            for (int day = plan.startEpoch; day <= today; day++) {
                                if (existing.get(day) <= 0 && plan.occursOn(day)) {
                                    ScheduleEntry entry = ctrl.createRecord(day, plan);
                                    NotificationState.getInstance().addRecord(entry);
                                }
                            }
                        }
                        SRecord category = activity.plan.category;
                        if (category != null)
                            activity.categoryId = category.id;
                    }

                    activity.setResult(1);
                    activity.finish();
                }
                break;
            case 9:
                activity = this.activity;
                activity.hidePopups();
                break;
            case 10:
                activity = this.activity;
                activity.hidePopups();
                break;
            case 11:
                activity = this.activity;
                activity.hidePopups();
                activity.setResult(2);
                activity.finish();
                break;
            case 12:
                activity = this.activity;
                activity.showCategoryBubble();
                break;
            case 13:
                activity = this.activity;
                if (activity.plan != null) {
                    // Whether the bubble was showing is read before popups are closed; it is shown
                    // only if it was not already showing.
                    boolean showing = activity.repeatBubble.isShowing();
                    activity.hidePopups();
                    if (!showing) {
                        View anchor = activity.findViewById(R.id.lay_epl_repeat);
                        // Places the bubble at the anchor row's right edge and top.
                        float x = anchor.getX() + anchor.getWidth();
                        float y = anchor.getY();

                        View parent = activity.findViewById(R.id.lay_epl_frame);
                        RepeatBubble bubble = activity.repeatBubble;
                        plan = activity.plan;
                        if (plan != null) {
                            bubble.repeatMode = plan.repeatMode;
                            bubble.repeatInterval = plan.repeatInterval;
                        }
                        bubble.show(parent, x, y);
                    }
                }
                break;
            default:
                activity = this.activity;
                activity.hidePopups();
                plan = activity.plan;
                if (plan != null) {
                    // Any other action opens the start-date picker at the current start day,
                    // reporting back with code 8.
                    SDatePicker.showDialog(activity, SRecord.getDepochString(plan.startEpoch), null, null, new BgStateHolder(activity, 8));
                }
                break;
        }
    }
}
