/*
 * Page fragment showing one day's path list, driven by the depoch field, which init sets to
 * SDateTime.getDepoch(0) when it is not positive. init also attaches an IndexedCallback to the
 * calendar bar; activation and update rebuild the list, and the top button opens ShareActivity
 * with depoch as an extra. refreshList resets PathListItem.today, then builds a header, the day's
 * records and a trailing empty row and hands them with their layout map to the list view.
 */
package app.plan;

import android.content.Intent;
import android.util.SparseIntArray;

import com.velsadex.slib.activity.SShareActivityBase;
import com.velsadex.slib.activity.tab.IndexedCallback;
import com.velsadex.slib.utils.SDateTime;
import com.velsadex.slib.widget.listview.SListView;
import com.velsadex.slib.widget.listview.SListViewItem;
import com.velsadex.todo.CalendarBar;
import com.velsadex.todo.MainActivity;
import com.velsadex.todo.R;
import com.velsadex.todo.ShareActivity;

import core.PlanCalendar;

import java.util.ArrayList;

public class PathPage extends PageFragment {
    public int depoch;

    public PathPage() {
        super(R.layout.page_path);
    }

    @Override
    public final void init() {
        if (depoch <= 0) {
            depoch = SDateTime.getDepoch(0);
        }

        MainActivity activity = (MainActivity) getHost();
        // Without a host, init returns before wiring the calendar bar, though depoch is already
        // set.
        if (activity == null) {
            return;
        }

        final CalendarBar calendarBar = (CalendarBar) findViewById(R.id.cb_path_bar);
        calendarBar.setEventHandler(new IndexedCallback(12, this));
    }

    @Override
    public final boolean onBackPressed() {
        return super.onBackPressed();
    }

    @Override
    public final void onPause() {
        super.onPause();
    }

    @Override
    public final void onRelease() {
        super.onRelease();
    }

    @Override
    public final void onActivate() {
        refreshList();
    }

    @Override
    public final void update() {
        MainActivity activity = (MainActivity) getHost();
        if (activity != null) {
            activity.defaultCategory = null;
        }

        refreshList();
    }

    @Override
    public final void onTopBtnClick() {
        MainActivity activity = (MainActivity) getHost();
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(activity, ShareActivity.class);
        intent.putExtra("EXTRA_DEPOCH", depoch);
        SShareActivityBase.startActivityForResult(activity, intent);
    }

    public final void refreshList() {
        MainActivity activity = (MainActivity) getHost();
        if (activity == null) {
            return;
        }
        // today is refreshed on each rebuild so rows classify against a fresh day value.
        PathListItem.today = SDateTime.getDepoch(0);
        DataController dataController = DataController.getInstance(activity);

        SListView listView = (SListView) findViewById(R.id.slv_path_list);

        ArrayList<SListViewItem> itemList;
        // When getWithYouDays is not positive, the list holds only a kind-0 header, which
        // PathListItem renders as the no-plan text; otherwise the header's kind comes from
        // PlanCalendar.getDayKind and the header goes before the day's records.
        if (dataController.getWithYouDays() <= 0) {
            itemList = new ArrayList<>();
            itemList.add(new PathListItem(depoch, 0));
        } else {
            itemList = dataController.getRecordsForDay(depoch);
            PlanCalendar calendar = PlanCalendar.getInstance();
            int kind = PlanCalendar.getDayKind(activity, (SparseIntArray) calendar.dayMap, depoch, null);
            itemList.add(0, new PathListItem(depoch, kind));
        }

        ((PathListItem)itemList.get(itemList.size() - 1)).last = true;

        // trailing empty item at the end of the list
        itemList.add(new PathListItem());

        // Keys match the ViewType values set by PathListItem's three constructors.
        SparseIntArray layoutResMap = new SparseIntArray();
        layoutResMap.put(1, R.layout.item_path_top);
        layoutResMap.put(2, R.layout.item_path_unit);
        layoutResMap.put(3, R.layout.item_general_empty);
        listView.init(itemList, layoutResMap);
    }
}
