package app.plan;

import com.velsadex.slib.widget.listview.SListView;
import com.velsadex.todo.ArchivedPlanActivity;

/**
 * The start of any scroll dismisses the open menu. Scroll progress and scroll end are ignored.
 */
public final class ArchivedPlanScrollHandler implements SListView.ScrollHandler {
    public final ArchivedPlanActivity activity;

    public ArchivedPlanScrollHandler(ArchivedPlanActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onStartScroll(SListView listView) {
        ArchivedPlanActivity activity = this.activity;
        int REQUEST_NONE = ArchivedPlanActivity.REQUEST_NONE;
        activity.dismissMenu();
    }

    @Override
    public void onScrolled(SListView listView, int i, int i2) {

    }

    @Override
    public void onEndScroll(SListView listView) {

    }
}
