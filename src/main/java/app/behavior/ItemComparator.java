/*
 * One comparator whose kind field picks among unrelated orderings: views by elevation, byte
 * arrays, r_2 records, TimeEntry times, Scope values, natural order, CategoryRecord ranks,
 * schedule list rows and strings. Each case casts both arguments to the type it expects, so a
 * comparator must only be used on collections of that type, or compare throws ClassCastException.
 */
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

public final class ItemComparator implements Comparator {
    /**
     * Values 0 to 7 pick a case; any other value falls through to the string ordering.
     */
    public final int kind;

    public ItemComparator(int kind) { this.kind = kind; }

    @Override
    public final int compare(Object one, Object another) {
        switch (kind) {
            case 0:
                // Higher Z sorts first. For example, Z 4 against Z 2 returns -1.
                float oneZ = ((View) one).getZ();
                float anotherZ = ((View) another).getZ();
                if (oneZ > anotherZ) {
                    return -1;
                }
                return oneZ < anotherZ ? 1 : 0;
            case 1:
                byte[] oneBytes = (byte[]) one;
                byte[] anotherBytes = (byte[]) another;

                // Shorter arrays sort first whatever their contents. Arrays of equal length
                // compare as signed bytes, so a byte of -1 sorts before 1.
                if (oneBytes.length != anotherBytes.length) {
                    return oneBytes.length - anotherBytes.length;
                }

                for (int i = 0; i < oneBytes.length; i++) {
                    if (oneBytes[i] != anotherBytes[i]) {
                        return oneBytes[i] - anotherBytes[i];
                    }
                }
                return 0;
            case 2:
                r_2 oneTask = (r_2) one;
                r_2 anotherTask = (r_2) another;
                RecyclerView recyclerView = oneTask.d;
                // A record whose d is null sorts after one whose d is set. Among records of the
                // same kind, a true a sorts first. When a is equal, larger b sorts first and then
                // smaller c.
                boolean oneDetached = recyclerView == null;
                recyclerView = anotherTask.d;
                if (oneDetached != (recyclerView == null)) {
                    if (oneDetached) {
                        return 1;
                    }
                    return -1;
                } else if (oneTask.a == anotherTask.a) {
                    // Descending on b: b 5 against b 3 gives 3 - 5 = -2, so the one with 5 comes
                    // first.
                    int diff = anotherTask.b - oneTask.b;
                    if (diff != 0) {
                        return diff;
                    }
                    diff = oneTask.c - anotherTask.c;
                    if (diff != 0) {
                        return diff;
                    }
                    return 0;
                } else if (oneTask.a) {
                    return -1;
                } else {
                    return 1;
                }
            case 3:
                return ((TimeEntry) one).time - ((TimeEntry) another).time;
            case 4:
                return ((Scope) one).b.compareTo(((Scope) another).b);
            case 5:
                // Relies on the first argument's own Comparable ordering.
                return ((Comparable)one).compareTo(another);
            case 6:
                CategoryRecord oneCategory = (CategoryRecord) one;
                CategoryRecord anotherCategory = (CategoryRecord) another;
                // Two nulls are equal, and a null sorts after any record. Ranks that are equal, or
                // both zero or below, are treated as equal. Positive ranks sort ascending and come
                // before ranks of zero or below. For example, ranks 2 and 5 give -3, and rank 3
                // against rank 0 gives -1.
                if (oneCategory != null || anotherCategory != null) {
                    if (oneCategory == null) {
                        return 1;
                    }
                    if (anotherCategory == null) {
                        return -1;
                    }
                    if (oneCategory.rank == anotherCategory.rank || oneCategory.rank <= 0 && anotherCategory.rank <= 0) {
                        return 0;
                    }
                    if (oneCategory.rank > 0 && anotherCategory.rank > 0) {
                        return oneCategory.rank - anotherCategory.rank;
                    }
                    if (oneCategory.rank > 0) {
                        return -1;
                    }
                    return 1;
                }
                return 0;
            case 7:
                SListViewItem oneRow = (SListViewItem) one;
                SListViewItem anotherRow = (SListViewItem) another;
                if (oneRow != null || anotherRow != null) {
                    // Kind 7: rows that are neither TaskListItem nor PathListItem go first, equal
                    // among themselves.
                    if (!(oneRow instanceof TaskListItem) && !(oneRow instanceof PathListItem)) {
                        return (!(anotherRow instanceof TaskListItem) && !(anotherRow instanceof PathListItem)) ? 0 : -1;
                    } else if (!(anotherRow instanceof TaskListItem) && !(anotherRow instanceof PathListItem)) {
                        return 1;
                    } else {
                        // The schedule entry comes from item for a TaskListItem and from plan for
                        // a PathListItem.
                        ScheduleEntry oneEntry = oneRow instanceof TaskListItem ? ((TaskListItem) oneRow).item : ((PathListItem) oneRow).plan;
                        ScheduleEntry anotherEntry = anotherRow instanceof TaskListItem ? ((TaskListItem) anotherRow).item : ((PathListItem) anotherRow).plan;
                        // Null entries sort after non-null ones.
                        if (oneEntry == null && anotherEntry == null) {
                            return 0;
                        }
                        if (oneEntry == null) {
                            return 1;
                        }
                        if (anotherEntry == null) {
                            return -1;
                        }
                        // An entry with positive flags sorts after one without, so only entries of
                        // the same flags class reach the time comparison.
                        if (oneEntry.flags > 0 && anotherEntry.flags <= 0) {
                            return 1;
                        }
                        if (oneEntry.flags <= 0 && anotherEntry.flags > 0) {
                            return -1;
                        }
                        // a reminder time wins; entries without a time go to the end of the day
                        int dayEpoch = ScheduleEntry.currentDayEpoch;
                        // For an entry with flags of zero or below and no reminder, the time is
                        // dayEpoch + DAY_SECOND - 1. An enabled reminder at 90 minutes gives
                        // dayEpoch + 5400 instead.
                        int oneTime = oneEntry.flags > 0 ? oneEntry.flags : dayEpoch + SDateTime.DAY_SECOND - 1;
                        oneTime = oneEntry.plan != null && oneEntry.plan.reminderEnabled ? dayEpoch + oneEntry.plan.timeMinutes * 60 : oneTime;
                        int anotherTime = anotherEntry.flags > 0 ? anotherEntry.flags : dayEpoch + SDateTime.DAY_SECOND - 1;
                        anotherTime = anotherEntry.plan != null && anotherEntry.plan.reminderEnabled ? dayEpoch + anotherEntry.plan.timeMinutes * 60 : anotherTime;
                        // Negative times sort last.
                        if (oneTime < 0 && anotherTime < 0) {
                            return 0;
                        }
                        if (oneTime < 0) {
                            return 1;
                        }
                        if (anotherTime < 0) {
                            return -1;
                        }
                        return oneTime - anotherTime;
                    }
                } else {
                    return 0;
                }
            default:
                // For strings of four characters or fewer the loop is skipped and only length
                // decides. "ab12x" against "cd12y" gives -1 at index 4, while "abcdef" against
                // "zzzzef" gives 0.
                String oneString = (String) one;
                String anotherString = (String) another;
                int min = Math.min(oneString.length(), anotherString.length());
                // the first four characters are not compared
                for (int i = 4; i < min; i++) {
                    char oneChar = oneString.charAt(i);
                    char anotherChar = anotherString.charAt(i);
                    if (oneChar != anotherChar) {
                        return oneChar < anotherChar ? -1 : 1;
                    }
                }
                // When no character from index 4 on differs, the shorter string sorts first.
                int oneLength = oneString.length();
                int anotherLength = anotherString.length();
                if (oneLength == anotherLength) {
                    return 0;
                }
                return oneLength < anotherLength ? -1 : 1;
        }
    }
}
