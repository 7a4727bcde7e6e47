/*
 * Callback pair for a plain click and for an item action carrying a visibility flag.
 */
package app.plan;

import android.view.View;

public interface ItemEventListener {
    void onClick();

    void onItemAction(PlanListItem item, View v, boolean visible);
}
