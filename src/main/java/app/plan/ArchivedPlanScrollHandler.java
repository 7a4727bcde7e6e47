/*
 * Scroll hook for the archived-plan list that dismisses the activity's menu as soon as a scroll
 * starts; scroll progress and the end of a scroll do nothing.
 */
package app.plan;

import com.velsadex.slib.widget.listview.SListView;
import com.velsadex.todo.ArchivedPlanActivity;

public final class ArchivedPlanScrollHandler implements SListView.ScrollHandler {
    public final ArchivedPlanActivity activity;

    public ArchivedPlanScrollHandler(ArchivedPlanActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onStartScroll(SListView listView) {
        activity.dismissMenu();
    }

    @Override
    public void onScrolled(SListView listView, int dx, int dy) {

    }

    @Override
    public void onEndScroll(SListView listView) {

    }
}
