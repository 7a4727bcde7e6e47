package app.plan;

import com.velsadex.slib.widget.listview.SListView;

/**
 * Scroll handler that ignores every scroll event.
 */
public final class NoOpScrollHandler implements SListView.ScrollHandler {
    @Override
    public void onStartScroll(SListView listView) {
    }
    @Override
    public void onEndScroll(SListView listView) {
    }
    @Override
    public void onScrolled(SListView listView, int dX, int dY) {
    }
}
