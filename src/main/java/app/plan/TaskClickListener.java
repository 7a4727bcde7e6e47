/*
 * Item-menu button listener: it passes action code 0, 1 or 2 (for kind 0, kind 1, any other kind)
 * with its record to PlanFragment.onItemMenuAction and then hides the item menu.
 */
package app.plan;

import android.view.View;

import com.velsadex.todo.PlanFragment;

public final class TaskClickListener implements View.OnClickListener {
    public final int kind;
    public final PlanFragment taskList;
    public final PlanRecord item;

    public TaskClickListener(PlanFragment taskList, PlanRecord item, int kind) {
        this.kind = kind;
        this.taskList = taskList;
        this.item = item;
    }

    @Override
    public final void onClick(View v) {
        switch (kind) {
            case 0:
                // In every branch the action runs before the menu is hidden.
                taskList.onItemMenuAction(0, item);
                taskList.hideItemMenu();
                break;
            case 1:
                taskList.onItemMenuAction(1, item);
                taskList.hideItemMenu();
                break;
            default:
                taskList.onItemMenuAction(2, item);
                taskList.hideItemMenu();
                break;
        }
    }
}
