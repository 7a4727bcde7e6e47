/*
 * Click handler for the archived-plan screen whose mode picks the action: mode 1 finishes the
 * activity, while 0 and every other value only dismiss the open menu.
 */
package app.plan;

import android.view.View;

import com.velsadex.todo.ArchivedPlanActivity;

public final class ArchivedPlanClickListener implements View.OnClickListener {
    public final int mode;
    public final ArchivedPlanActivity activity;

    public ArchivedPlanClickListener(ArchivedPlanActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        switch(mode) {
            case 0:
                activity.dismissMenu();
                break;
            case 1:
                activity.finish();
                break;
            default:
                activity.dismissMenu();
                break;
        }
    }
}
