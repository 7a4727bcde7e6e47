/*
 * Day record tying a plan to one day, with its own note, flags, order and done state, plus a
 * static helper that sorts mixed list rows by day.
 */
package app.plan;

import com.velsadex.slib.platform.SRecord;
import com.velsadex.slib.utils.SDateTime;
import app.behavior.ItemComparator;

import java.util.ArrayList;
import java.util.Collections;

public final class ScheduleEntry extends SRecord {
    public PlanRecord plan = new PlanRecord();
    public int epoch = 0;
    public String note = "";
    public int flags = 0;
    public int order = 0;
    public static int currentDayEpoch;
    public boolean done = false;

    public static void sortByDay(ArrayList array) {
        // An empty list is left as is; otherwise the first row, which must be a TaskListItem or a
        // PathListItem, sets the shared static currentDayEpoch before sorting with
        // ItemComparator(7).
        if (array.size() > 0) {
            currentDayEpoch = SDateTime.getDayBeginEpoch(((array.get(0) instanceof TaskListItem) ? ((TaskListItem)array.get(0)).item : ((PathListItem)array.get(0)).plan).epoch);
            Collections.sort(array, new ItemComparator(7));
        }
    }

    @Override
    public String encode() {
        j4.n gson = new j4.n();
        return gson.e(this);
    }

    @Override
    public SRecord decode(String json) {
        j4.n gson = new j4.n();
        return (ScheduleEntry) gson.b(ScheduleEntry.class, json);
    }
}
