/*
 * Runnable that carries a deferred action for one of several targets, choosing the action by index
 * and casting the untyped target to the class that action expects. The index and the target's type
 * must match, or run throws ClassCastException.
 */
package com.velsadex.slib.login;

import com.velsadex.slib.widget.STipTextView;
import com.velsadex.slib.widget.calendarview.SCalendarPage;
import com.velsadex.slib.widget.calendarview.SCalendarViewPager;
import com.velsadex.todo.EditPlanActivity;

import app.plan.TaskActionListener;
import app.plan.TaskCheckBoxController;

public final class DeferredRunnable implements Runnable {
    public final int index;
    public final Object target;

    @Override
    public final void run() {
        switch (index) {
            case 0: SAccInfoActivity.onDelayedUpdate((SAccInfoActivity)target); break;
            case 1: ((STipTextView)target).hide(); break;
            case 2: SCalendarPage.onDelayedUpdate((SCalendarPage)target); break;
            case 3: SCalendarViewPager.onDelayedUpdate((SCalendarViewPager)target); break;
            // Clears the checked flag before notifying, so both listener calls see the box
            // unchecked; onSecondary runs before onPrimary, and nothing is called when no listener
            // is set.
            case 4: {
                TaskCheckBoxController controller = (TaskCheckBoxController)target;
                controller.checked = false;
                TaskActionListener listener = controller.listener;
                if (listener != null) {
                    listener.onSecondary();
                    listener.onPrimary();
                }
            } break;
            default: {
                final EditPlanActivity activity = (EditPlanActivity)target;
                activity.showCategoryBubble();
            } break;
        }
    }

    public DeferredRunnable(final int index, final Object target) {
        this.index = index;
        this.target = target;
    }
}
