package app.plan;

import android.content.Intent;
import android.view.View;

import com.velsadex.slib.activity.SShareActivityBase;
import com.velsadex.todo.ViewActivity;
import com.velsadex.todo.ViewShareActivity;

public final class ViewClickListener implements View.OnClickListener {
    public final int action;
    public final ViewActivity activity;

    public ViewClickListener(ViewActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        switch (action) {
            default:
                final ViewActivity activity = this.activity;
                // Nothing starts until a plan is loaded. The share screen receives only the plan
                // id, under EXTRA_PLAN_ID, and it is started for a result through
                // SShareActivityBase.
                if (activity.plan != null) {
                    Intent intent = new Intent(activity, ViewShareActivity.class);
                    intent.putExtra("EXTRA_PLAN_ID", activity.plan.id);
                    SShareActivityBase.startActivityForResult(activity, intent);
                }
                break;
            case 0:
                this.activity.finish();
                break;
        }
    }
}
