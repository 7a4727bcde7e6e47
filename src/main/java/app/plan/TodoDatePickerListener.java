package app.plan;

import com.velsadex.slib.dialog.SDatePicker;
import com.velsadex.slib.utils.SDateTime;
import com.velsadex.slib.widget.calendarview.SCalendarView;
import com.velsadex.todo.CalendarView;
import com.velsadex.todo.MainActivity;
import com.velsadex.todo.R;
import com.velsadex.todo.TodoFragment;

public final class TodoDatePickerListener implements SDatePicker.OnDateSetListener, CategorySelectListener {
    public final TodoFragment page;

    public TodoDatePickerListener(TodoFragment page) {
        this.page = page;
    }

    @Override
    public void onDateSet(int year, int month, int dayOfMonth) {
        int depoch = SDateTime.getDepoch(year, month, dayOfMonth);
        SCalendarView calendarView = (CalendarView) page.findViewById(R.id.cv_todo_cal);
        calendarView.select(depoch);
        calendarView.scrollTo(depoch);
    }

    @Override
    public void onSelect(CategoryRecord category) {
        TodoFragment page = this.page;
        // Picking the same filter again, meaning both are null or both have the same id, changes
        // nothing and skips the reload.
        if (category == null && page.category == null)
            return;

        if (category != null && page.category != null && page.category.id == category.id)
            return;

        page.category = category;
        // Without a host, only the page keeps the filter.
        MainActivity activity = (MainActivity) page.getHost();
        if (activity != null) {
            activity.defaultCategory = page.category;
        }
        page.reloadRecords();
    }
}
