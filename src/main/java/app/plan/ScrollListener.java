/*
 * List scroll handler for a PlanFragment that reacts only to the start of a scroll, by hiding the
 * item menu; end and scrolled events are ignored.
 */
package app.plan;

import com.velsadex.slib.widget.listview.SListView;
import com.velsadex.todo.PlanFragment;

public final class ScrollListener implements SListView.ScrollHandler {
    public final PlanFragment taskList;

    public ScrollListener(PlanFragment taskList) {
        this.taskList = taskList;
    }

    @Override
    public final void onEndScroll(SListView view) {

    }

    @Override
    public final void onStartScroll(SListView view) {
        //item menu should be hidden when the list is scrolled.
        taskList.hideItemMenu();
    }

    @Override
    public final void onScrolled(SListView view, int dx, int dy) {

    }
}
