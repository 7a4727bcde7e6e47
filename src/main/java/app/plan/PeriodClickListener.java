/*
 * Handles taps on a StatItem's period tabs and previous/next arrows by changing its mode and
 * anchorDay. It then asks the item to redraw into the view captured when the listener was made.
 */
package app.plan;

import android.view.View;

// Modes 0-2 select the week, month or year view; 3 goes to the previous period, 4 to the next one.
public final class PeriodClickListener implements View.OnClickListener {
    public final int mode;
    public final StatItem owner;
    public final View view;

    @Override
    public final void onClick(View view) {
        switch (this.mode) {
            case 0:
                StatItem weekItem = this.owner;
                View weekRoot = this.view;
                // Tapping the period already shown does nothing and keeps the current anchor;
                // switching resets the anchor to the period containing today, since a day of 0
                // means today.
                if (weekItem.mode != 0) {
                    weekItem.mode = 0;
                    weekItem.anchorDay = StatItem.weekStart(0);
                    weekItem.refreshStats(weekRoot);
                    return;
                }
                return;
            case 1:
                StatItem monthItem = this.owner;
                View monthRoot = this.view;
                if (monthItem.mode != 1) {
                    monthItem.mode = 1;
                    monthItem.anchorDay = StatItem.monthStart(0);
                    monthItem.refreshStats(monthRoot);
                    return;
                }
                return;
            case 2:
                StatItem yearItem = this.owner;
                View yearRoot = this.view;
                if (yearItem.mode != 2) {
                    yearItem.mode = 2;
                    yearItem.anchorDay = StatItem.yearStart(0);
                    yearItem.refreshStats(yearRoot);
                    return;
                }
                return;
            case 3:
                StatItem prevItem = this.owner;
                View prevRoot = this.view;
                // The day before the current start lies in the previous period, and snapping to
                // its start pages back; for example, a month anchor on 1 March gives the last day
                // of February, then 1 February.
                int day = prevItem.anchorDay - 1;
                int prevMode = prevItem.mode;
                if (prevMode == 1) {
                    day = StatItem.monthStart(day);
                } else if (prevMode == 2) {
                    day = StatItem.yearStart(day);
                } else {
                    day = StatItem.weekStart(day);
                }
                prevItem.anchorDay = day;
                prevItem.refreshStats(prevRoot);
                return;
            default:
                StatItem nextItem = this.owner;
                View nextRoot = this.view;
                int shifted = nextItem.mode;
                if (shifted == 1) {
                    // 31 days after a month start always lands in the next month, because months
                    // have 28 to 31 days; for example, 1 February plus 31 is 3 or 4 March, which
                    // snaps to 1 March.
                    shifted = nextItem.anchorDay + 31;
                    shifted = StatItem.monthStart(shifted);
                } else if (shifted == 2) {
                    // 366 days after 1 January lands on 1 or 2 January of the next year, which
                    // snaps to that year's start.
                    shifted = nextItem.anchorDay + 366;
                    shifted = StatItem.yearStart(shifted);
                } else {
                    // In week mode anchorDay is advanced here and then overwritten again at the
                    // assignment below.
                    nextItem.anchorDay += 7;
                    shifted = StatItem.weekStart(nextItem.anchorDay);
                }
                nextItem.anchorDay = shifted;
                // refreshStats returns early when mode and anchor match the last draw, so it
                // redraws only when the period changed.
                nextItem.refreshStats(nextRoot);
                return;
        }
    }

    public PeriodClickListener(StatItem owner, View view, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.view = view;
    }
}
