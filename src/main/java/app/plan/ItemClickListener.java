/*
 * Click listener for the buttons of a CategoryItem row, reporting action code 0 for kind 0 and 1
 * for any other kind to the item's actionListener.
 */
package app.plan;

import android.view.View;

public final class ItemClickListener implements View.OnClickListener {
    public final int kind;
    public final CategoryItem item;

    public ItemClickListener(int kind, CategoryItem item) {
        this.kind = kind;
        this.item = item;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0:
                // A row without an actionListener ignores the click.
                if (item.actionListener != null) {
                    item.actionListener.onCategoryAction(0, item);
                }
                break;
            default:
                if (item.actionListener != null) {
                    item.actionListener.onCategoryAction(1, item);
                }
                break;
        }
    }
}
