/*
 * Calendar events for ViewShareActivity that only keep the month label in step with the visible
 * page; selection returns false, and blank clicks and scroll status are ignored.
 */
package app.plan;

import android.widget.TextView;

import com.velsadex.slib.platform.SRecord;
import com.velsadex.slib.widget.calendarview.SCalendarView;
import com.velsadex.todo.R;
import com.velsadex.todo.ViewShareActivity;

public final class ViewShareCalendarHandler implements SCalendarView.EventHandler {
    public final ViewShareActivity activity;

    public ViewShareCalendarHandler(ViewShareActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onSelected(int depoch, int row, int col) {
        // Unlike ViewCalendarHandler, no entry is loaded or refreshed on selection.
        return false;
    }

    @Override
    public final void onPageChanged(int month) {
        String monthString = SRecord.getMonthString(activity, month);
        ((TextView) activity.findViewById(R.id.tv_vws_ym)).setText(monthString);
    }

    @Override
    public final void onBlankClicked(int depoch, int row, int col) {

    }

    @Override
    public final void onScrollStatusChanged(boolean scrolling) {

    }
}
