package app.plan;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.velsadex.todo.CategoryBar;

import java.util.ArrayList;
import java.util.List;

public final class CategoryTabClickListener implements View.OnClickListener {
    public final CategoryBar bar;
    public final int index;
    public final LinearLayout container;
    public final List categories;
    public final CategoryRecord category;

    public CategoryTabClickListener(CategoryBar bar, int index, LinearLayout container, ArrayList categories, CategoryRecord category) {
        this.bar = bar;
        this.index = index;
        this.container = container;
        this.categories = categories;
        this.category = category;
    }

    @Override
    public void onClick(View view) {
        final CategoryBar bar = this.bar;
        final int index = this.index;
        final ViewGroup container = this.container;
        final List categories = this.categories;
        final CategoryRecord category = this.category;
        // Clicking the tab that is already selected does nothing and sends no event.
        if (bar.selectedIndex != index) {
            {
                LinearLayout oldSelectView = (LinearLayout) container.getChildAt(bar.selectedIndex);
                CategoryRecord oldCat = null;
                // Example: selectedIndex 3 refers to categories.get(2), while index 0 gives null.
                if (bar.selectedIndex > 0) {
                    oldCat = (CategoryRecord) categories.get(bar.selectedIndex - 1);
                }
                bar.setItemSelected(oldSelectView, false, oldCat);
            }

            bar.selectedIndex = index;

            {
                LinearLayout selectView = (LinearLayout) container.getChildAt(bar.selectedIndex);
                CategoryRecord selCat = null;
                if (bar.selectedIndex > 0) {
                    selCat = (CategoryRecord) categories.get(bar.selectedIndex - 1);
                }
                bar.setItemSelected(selectView, true, selCat);
            }
            // The listener is told last, after the bar's visual state and its index agree.
            final CategorySelectListener handler = bar.eventHandler;
            if (handler != null) {
                handler.onSelect(category);
            }
        }
    }
}
