/*
 * Per-row menu action on the archived-plan screen: action 0 forwards code 0 with the row's plan to
 * onItemAction, any other action forwards code 2, and the menu is dismissed after the call in both
 * cases.
 */
package app.plan;

import android.view.View;

import com.velsadex.todo.ArchivedPlanActivity;

public final class PlanActionClickListener implements View.OnClickListener {
    public final int action;
    public final ArchivedPlanActivity activity;
    public final PlanRecord plan;

    public PlanActionClickListener(ArchivedPlanActivity activity, PlanRecord plan, int action) {
        this.action = action;
        this.activity = activity;
        this.plan = plan;
    }

    @Override
    public void onClick(View v) {
        switch(action) {
            case 0:
                activity.onItemAction(0, plan);
                activity.dismissMenu();
                break;
            default:
                activity.onItemAction(2, plan);
                activity.dismissMenu();
                break;
        }
    }
}
