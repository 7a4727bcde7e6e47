package app.plan;

import android.widget.TextView;

import com.velsadex.slib.platform.SRecord;
import com.velsadex.slib.widget.calendarview.SCalendarView;
import com.velsadex.todo.R;
import com.velsadex.todo.TodoFragment;

public final class CalendarEventHandler implements SCalendarView.EventHandler {
    public final TodoFragment page;
    public CalendarEventHandler(TodoFragment page) {
        this.page = page;
    }

    @Override
    public void onPageChanged(int ym) {
        TodoFragment.log("onPageChanged " + ym);
        TodoFragment page = this.page;
        // The month label below is read back from page.pageYm, so the field must be assigned
        // first.
        page.pageYm = ym;
        String monthString = SRecord.getMonthString(page.getContext(), page.pageYm);
        ((TextView) page.findViewById(R.id.tv_todo_ym)).setText(monthString);
    }

    @Override
    public void onBlankClicked(int depoch, int row, int col) {
        TodoFragment.log("onBlankClicked " + depoch);
    }

    @Override
    public boolean onSelected(int depoch, int day, int trace) {
        TodoFragment.log("onSelected " + depoch);
        TodoFragment page = this.page;
        // The day is stored before updateSelectedDay and reloadRecords run, so both see the new
        // day.
        page.selDepoch = depoch;
        page.updateSelectedDay();
        this.page.reloadRecords();

        // Every selection is accepted.
        return true;
    }

    @Override
    public void onScrollStatusChanged(boolean inTransition) {
        TodoFragment.log("onScrollStatusChanged " + inTransition);
    }
}
