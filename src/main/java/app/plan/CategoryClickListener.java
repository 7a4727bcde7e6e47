package app.plan;

import android.view.View;

import com.velsadex.todo.CategoryActivity;

public final class CategoryClickListener implements View.OnClickListener {
    public final CategoryActivity activity;
    public final int action;
    public CategoryClickListener(CategoryActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }
    @Override
    public void onClick(View view) {
        switch (action) {
            default:
                int rank;
                final CategoryActivity activity = this.activity;
                // Example: with list A, B, C and only C selected, the ranks become C=1, A=2, B=3,
                // each written through updateCategory.
                if (activity.editMode) {
                    DataController dc = DataController.getInstance(activity);
                    rank = 1;
                    for (int i = 0; i < activity.selectedCategories.size(); i ++) {
                        CategoryRecord item = activity.selectedCategories.get(i);
                        item.rank = rank;
                        dc.updateCategory(item);
                        rank ++;
                    }
                    for (int i = 0; i < activity.categories.size(); i ++) {
                        CategoryRecord item = activity.categories.get(i);
                        if (activity.isSelected(item))
                            continue;

                        item.rank = rank;
                        dc.updateCategory(item);
                        rank ++;
                    }
                    // The list is fetched again so it shows the saved order.
                    activity.categories = DataController.getInstance(activity).getCategories(true);
                    activity.editMode = false;
                } else {
                    // Entering edit mode starts with an empty selection and renumbered categories.
                    activity.selectedCategories.clear();
                    CategoryActivity.renumber(activity.categories);
                    activity.editMode = true;
                }
                activity.updateButtons();
                activity.reloadList();
                break;
            case 0:
                this.activity.finish();
                break;
            case 1:
                this.activity.editMode = false;
                this.activity.updateButtons();
                this.activity.reloadList();
                break;
        }
    }
}
