/*
 * Calendar events for ViewActivity: selecting a day loads the activity's entry for that depoch, or
 * builds a new ScheduleEntry for the activity's plan when the lookup gives none, then refreshes
 * the detail and the calendar; page changes retitle the month label.
 */
package app.plan;

import android.widget.TextView;

import com.velsadex.slib.platform.SRecord;
import com.velsadex.slib.widget.calendarview.SCalendarView;
import com.velsadex.todo.R;
import com.velsadex.todo.ViewActivity;

public final class ViewCalendarHandler implements SCalendarView.EventHandler {
    public final ViewActivity activity;

    public ViewCalendarHandler(ViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onSelected(int depoch, int row, int col) {
        // A null lookup result triggers a new entry whose plan and epoch are filled here before
        // the views refresh.
        activity.entry = (ScheduleEntry) activity.entries.get(depoch);
        if (activity.entry == null) {
            activity.entry = new ScheduleEntry();
            ScheduleEntry entry = activity.entry;
            entry.plan = activity.plan;
            entry.epoch = depoch;
        }
        activity.updateDetail();
        activity.updateCalendar();
        return true;
    }

    @Override
    public final void onPageChanged(int month) {
        String monthString = SRecord.getMonthString(activity, month);
        ((TextView) activity.findViewById(R.id.tv_view_ym)).setText(monthString);
    }

    @Override
    public final void onBlankClicked(int depoch, int row, int col) {

    }

    @Override
    public final void onScrollStatusChanged(boolean scrolling) {

    }
}
