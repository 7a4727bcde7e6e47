package app.behavior;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.r_2;

import app.plan.CategoryRecord;
import app.plan.PathListItem;
import app.plan.ScheduleEntry;
import app.plan.TaskListItem;

import com.google.android.gms.common.api.Scope;
import com.velsadex.slib.widget.listview.SListViewItem;
import com.velsadex.slib.utils.SDateTime;

import entries.TimeEntry;

import java.util.Comparator;

/**
 * The rule is chosen by kind, and arguments must be the type that kind casts to.
 */
public final class ItemComparator implements Comparator {
    public final int kind;

    public ItemComparator(int kind) { this.kind = kind; }

    @Override
    public final int compare(Object one, Object another) {
        switch (kind) {
            case 0:
                // Kind 0: higher Z sorts first.
                float oneZ = ((View) one).getZ();
                float anotherZ = ((View) another).getZ();
                if (oneZ > anotherZ) {
                    return -1;
                }
                return oneZ < anotherZ ? 1 : 0;
            case 1:
                byte[] one_i = (byte[]) one;
                byte[] another_i = (byte[]) another;

                // Kind 1: shorter arrays first. Equal lengths compare signed bytes, so 0x80 (-128)
                // sorts before 0x01.
                if (one_i.length != another_i.length) {
                    return one_i.length - another_i.length;
                }

                for (int i = 0; i < one_i.length; i++) {
                    if (one_i[i] != another_i[i]) {
                        return (int)(one_i[i]) - (int)(another_i[i]);
                    }
                }
                return 0;
            case 2:
                r_2 one_r = (r_2) one;
                r_2 another_r = (r_2) another;
                // Kind 2: entries with a null d sort last. Then entries whose a is true come
                // first, then b descending, then c ascending.
                RecyclerView recyclerView = one_r.d;
                boolean oneDetached = recyclerView == null;
                recyclerView = another_r.d;
                if (oneDetached != (recyclerView == null)) {
                    if (oneDetached) {
                        return 1;
                    }
                    return -1;
                } else if (one_r.a == another_r.a) {
                    int diff = another_r.b - one_r.b;
                    if (diff != 0) {
                        return diff;
                    }
                    diff = one_r.c - another_r.c;
                    if (diff != 0) {
                        return diff;
                    }
                    return 0;
                } else if (one_r.a) {
                    return -1;
                } else {
                    return 1;
                }
            case 3:
                // Kind 3: ascending time.
                return ((TimeEntry) one).time - ((TimeEntry) another).time;
            case 4:
                // Kind 4: ascending by b.
                return ((Scope) one).b.compareTo(((Scope) another).b);
            case 5:
                // Kind 5: natural order of the first argument.
                return ((Comparable)one).compareTo(another);
            case 6:
                CategoryRecord one_c = (CategoryRecord) one;
                CategoryRecord another_c = (CategoryRecord) another;
                // Kind 6: nulls last, positive ranks ascending, then every non-positive rank as
                // equal. Ranks 2, 0, 1, -1 sort as 1, 2, then 0 and -1 in their prior order under
                // a stable sort.
                if (one_c != null || another_c != null) {
                    if (one_c == null) {
                        return 1;
                    }
                    if (another_c == null) {
                        return -1;
                    }
                    if (one_c.rank == another_c.rank || one_c.rank <= 0 && another_c.rank <= 0) {
                        return 0;
                    }
                    if (one_c.rank > 0 && another_c.rank > 0) {
                        return one_c.rank - another_c.rank;
                    }
                    if (one_c.rank > 0) {
                        return -1;
                    }
                    return 1;
                }
                return 0;
            case 7:
                SListViewItem one_s = (SListViewItem) one;
                SListViewItem another_s = (SListViewItem) another;
                if (one_s != null || another_s != null) {
                    // Kind 7: rows that are neither TaskListItem nor PathListItem go first, equal
                    // among themselves.
                    if (!(one_s instanceof TaskListItem) && !(one_s instanceof PathListItem)) {
                        return (!(another_s instanceof TaskListItem) && !(another_s instanceof PathListItem)) ? 0 : -1;
                    } else if (!(another_s instanceof TaskListItem) && !(another_s instanceof PathListItem)) {
                        return 1;
                    } else {
                        ScheduleEntry one_p = one_s instanceof TaskListItem ? ((TaskListItem) one_s).item : ((PathListItem) one_s).plan;
                        ScheduleEntry another_p = another_s instanceof TaskListItem ? ((TaskListItem) another_s).item : ((PathListItem) another_s).plan;
                        // Null entries go last.
                        if (one_p == null && another_p == null) {
                            return 0;
                        }
                        if (one_p == null) {
                            return 1;
                        }
                        if (another_p == null) {
                            return -1;
                        }
                        // Entries with positive flags sort after those without.
                        if (one_p.flags > 0 && another_p.flags <= 0) {
                            return 1;
                        }
                        if (one_p.flags <= 0 && another_p.flags > 0) {
                            return -1;
                        }
                        // a reminder time wins; entries without a time go to the end of the day
                        int dayEpoch = ScheduleEntry.currentDayEpoch;
                        // For example, no flag gives dayEpoch + 86399, and a 9:30 reminder (570
                        // minutes) gives dayEpoch + 34200.
                        int timeM = one_p.flags > 0 ? one_p.flags : dayEpoch + SDateTime.DAY_SECOND - 1;
                        timeM = one_p.plan != null && one_p.plan.reminderEnabled ? dayEpoch + one_p.plan.timeMinutes * 60 : timeM;
                        int timeA = another_p.flags > 0 ? another_p.flags : dayEpoch + SDateTime.DAY_SECOND - 1;
                        timeA = another_p.plan != null && another_p.plan.reminderEnabled ? dayEpoch + another_p.plan.timeMinutes * 60 : timeA;
                        // Negative times sort last.
                        if (timeM < 0 && timeA < 0) {
                            return 0;
                        }
                        if (timeM < 0) {
                            return 1;
                        }
                        if (timeA < 0) {
                            return -1;
                        }
                        return timeM - timeA;
                    }
                } else {
                    return 0;
                }
            default:
                String one_str = (String) one;
                String another_str = (String) another;
                // Default: strings of 4 characters or fewer compare by length only. "ab01x" vs
                // "cd01y" returns -1, decided at index 4.
                int min = Math.min(one_str.length(), another_str.length());
                // the first four characters are not compared
                for (int i = 4; i < min; i++) {
                    char oneChar = one_str.charAt(i);
                    char anotherChar = another_str.charAt(i);
                    if (oneChar != anotherChar) {
                        return oneChar < anotherChar ? -1 : 1;
                    }
                }
                // When the compared part matches, the shorter string comes first.
                int oneLength = one_str.length();
                int anotherLength = another_str.length();
                if (oneLength == anotherLength) {
                    return 0;
                }
                return oneLength < anotherLength ? -1 : 1;
        }
    }
}
