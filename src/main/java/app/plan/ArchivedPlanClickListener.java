package app.plan;

import android.view.View;

import com.velsadex.slib.activity.SActivityBase;
import com.velsadex.todo.ArchivedPlanActivity;

/**
 * Mode 1 closes the activity. Mode 0 and any other value only dismiss the menu.
 */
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
                ArchivedPlanActivity activity = this.activity;
                int REQUEST_NONE = ArchivedPlanActivity.REQUEST_NONE;
                activity.dismissMenu();
                break;
            case 1:
                SActivityBase activity2 = this.activity;
                REQUEST_NONE = ArchivedPlanActivity.REQUEST_NONE;
                activity2.finish();
                break;
            default:
                ArchivedPlanActivity activity3 = this.activity;
                REQUEST_NONE = ArchivedPlanActivity.REQUEST_NONE;
                activity3.dismissMenu();
                break;
        }
    }
}
