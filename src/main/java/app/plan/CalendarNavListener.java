package app.plan;

import android.view.View;

import com.velsadex.todo.ReviewCalendar;

public final class CalendarNavListener implements View.OnClickListener {
    public final int action;
    public final ReviewCalendar calendar;

    public CalendarNavListener(ReviewCalendar calendar, int action) {
        this.action = action;
        this.calendar = calendar;
    }

    @Override
    public void onClick(View view) {
        // Codes 0 and 2 go to the previous month; code 1 and every other code go to the next
        // month.
        switch (action) {
            case 0:
                calendar.prevMonth();
                break;
            case 1:
                calendar.nextMonth();
                break;
            case 2:
                calendar.prevMonth();
                break;
            default:
                calendar.nextMonth();
                break;
        }
    }
}
