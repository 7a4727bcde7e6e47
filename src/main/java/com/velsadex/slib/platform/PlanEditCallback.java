/*
 * Serves as both a list item click handler and an activity result callback, and reads its three
 * untyped fields as different types in each. For a click they are an SSyncActivityBase, an
 * SListView and the item list, all passed to toggleItem. For a result they are a PlanFragment, the
 * edited PlanRecord and MainActivity, and a mismatch fails at the casts. An edit result (1)
 * refreshes that record's row and a delete result (6) removes it, both in the fragment's itemList
 * and on screen. When the record is not found the whole list is reloaded, and other codes change
 * nothing.
 */
package com.velsadex.slib.platform;

import android.content.Intent;

import com.velsadex.slib.activity.SResultCallback;
import com.velsadex.slib.widget.listview.SListView;
import com.velsadex.todo.MainActivity;
import com.velsadex.todo.PlanFragment;
import com.velsadex.todo.R;

import java.util.List;

import app.plan.DataController;
import app.plan.PlanListItem;
import app.plan.PlanRecord;

public final class PlanEditCallback implements SSyncItem.EventHandler, SResultCallback {

    public final Object activity;
    public final Object target;
    public final Object extra;

    public PlanEditCallback(Object activity, Object target, Object extra){
        this.activity = activity;
        this.target = target;
        this.extra = extra;
    }

    @Override
    public void onClick(SSyncItem item) {
        final SSyncActivityBase act = (SSyncActivityBase) activity;
        final SListView list = (SListView) target;
        final List<SSyncItem> itemList = (List<SSyncItem>) extra;
        act.toggleItem(list, itemList, item);
    }

    @Override
    public final void onActivityResult(int result, Intent data) {
        final PlanFragment planFragment = (PlanFragment) activity;
        final PlanRecord planRecord = (PlanRecord) target;
        final MainActivity actMain = (MainActivity) extra;

        // 1: plan edited
        if (result == 1) {
            int position = planFragment.indexOfItem(planRecord);
            if (position >= 0) {
                PlanFragment.log("editPlan done: " + position);
                SListView slvPlanList = planFragment.findViewById(R.id.slv_plan_list);

                // Sync the updated content to memory
                if (position < planFragment.itemList.size()) {
                    PlanListItem item = (PlanListItem) planFragment.itemList.get(position);
                    if (null != item) {
                        // The record is read back by id so the row shows what was saved. Copying
                        // into the existing planData keeps the same object the list already holds,
                        // and a new PlanRecord is made only when the item had none.
                        PlanRecord updatedRecord = DataController.getInstance(actMain).getPlan(planRecord.id);
                        if (null == item.planData) item.planData = new PlanRecord(updatedRecord);
                        else item.planData.copyFrom(updatedRecord);
                    }
                }

                slvPlanList.notifyDataChanged(position);
            } else {
                planFragment.reloadList();
            }

        // 6: plan deleted
        } else if (result == 6) {
            int position = planFragment.indexOfItem(planRecord);
            if (position >= 0) {
                // Remove the item from memory
                if (position < planFragment.itemList.size()) {
                    planFragment.itemList.remove(position);
                    SListView slvPlanList = planFragment.findViewById(R.id.slv_plan_list);
                    slvPlanList.notifyDataRemoved(position);
                }
            } else {
                planFragment.reloadList();
            }
        }
    }

}
