/*
 * Bridges list item events to a PlanFragment: a plain click opens ViewActivity for the bound
 * record's id, and an item action asks the fragment to show or hide its menu for that item. kind
 * selects a branch, but each branch of both switches makes the same calls.
 */
package app.plan;

import android.view.View;

import com.velsadex.todo.MainActivity;
import com.velsadex.todo.PlanFragment;
import com.velsadex.todo.ViewActivity;

public final class ItemActionHandler implements ItemEventListener {
    public final int kind;
    public final PlanFragment taskList;
    public final PlanRecord item;

    public ItemActionHandler(PlanFragment taskList, PlanRecord item, int kind) {
        this.kind = kind;
        this.taskList = taskList;
        this.item = item;
    }

    @Override
    public final void onClick() {
        switch (kind) {
            case 0: {
                // getHost is cast to MainActivity; a null host or a null record skips the launch.
                MainActivity host = (MainActivity) taskList.getHost();
                if (host != null && item != null) {
                    ViewActivity.start(host, item.id);
                }
                break;
            }
            default: {
                MainActivity host = (MainActivity) taskList.getHost();
                if (host != null && item != null) {
                    ViewActivity.start(host, item.id);
                }
                break;
            }
        }
    }

    @Override
    public final void onItemAction(PlanListItem item, View v, boolean visible) {
        switch (kind) {
            case 0: {
                PlanFragment.showItemMenu(taskList, item, v, visible);
                break;
            }
            default: {
                PlanFragment.showItemMenu(taskList, item, v, visible);
                break;
            }
        }
    }
}
