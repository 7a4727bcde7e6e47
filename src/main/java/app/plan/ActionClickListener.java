/*
 * Click listener bound to a PlanFragment; whatever kind it was built with, a click hides the
 * fragment's item menu.
 */
package app.plan;

import android.view.View;

import com.velsadex.todo.PlanFragment;

public final class ActionClickListener implements View.OnClickListener {
    public final int kind;
    public final PlanFragment taskList;

    public ActionClickListener(PlanFragment taskList, int kind) {
        this.kind = kind;
        this.taskList = taskList;
    }

    @Override
    public final void onClick(View v) {
        // Kind 0 and every other kind run the same call, so kind does not change what a click
        // does.
        switch (kind) {
            case 0:
                taskList.hideItemMenu();
                break;
            default:
                taskList.hideItemMenu();
                break;
        }
    }
}
