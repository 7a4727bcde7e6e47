package app.plan;

import com.velsadex.slib.activity.gallery.ActivityCallbackHandler;
import com.velsadex.slib.dialog.SDialogBase;
import com.velsadex.slib.widget.SPromptWindow;
import com.velsadex.todo.CategoryActivity;
import com.velsadex.todo.R;

public final class CategoryActionListener implements CategoryCallback, ItemSelectListener {
    public final int action;
    public final CategoryActivity activity;

    public CategoryActionListener(CategoryActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public void onSelect(CategoryItem item) {
        switch (action) {
            case 0:
                // A null category tells the dialog to create a new category; any other action code
                // edits the tapped item's category.
                SDialogBase.showDialog(activity, new EditCategoryDialogListener(null, new CategoryActionListener(activity, 3)));
                break;
            default:
                SDialogBase.showDialog(activity, new EditCategoryDialogListener(item.category, new CategoryActionListener(activity, 3)));
                break;
        }
    }

    @Override
    public void onCategoryPicked(CategoryRecord category) {
        CategoryActivity activity = this.activity;
        DataController dc = DataController.getInstance(activity);
        // An id of zero or less marks a record that is not yet stored, so it is added rather than
        // updated.
        if (category.id <= 0) {
            dc.addCategory(category);
        } else {
            dc.updateCategory(category);
        }
        // The list is fetched again after the write, so the screen shows the stored data.
        activity.categories = DataController.getInstance(activity).getCategories(true);
        activity.reloadList();
    }

    /**
     * The action parameter shadows the field: 0 asks to delete, 1 toggles selection, and any other
     * value does nothing.
     */
    public void onCategoryAction(int action, CategoryItem item) {
        CategoryActivity activity = this.activity;

        if (action == 0) {
            final CategoryRecord category = item.category;
            final SPromptWindow promptWindow = activity.promptWindow;
            if (promptWindow != null) {
                promptWindow.setupButtons(activity.getString(R.string.slib_ok), 1, activity.getString(R.string.slib_cancel), 1);
                // Nothing happens when the activity has no prompt window; the handler is given the
                // category when the window closes.
                promptWindow.setOnWindowClosed(new ActivityCallbackHandler(9, activity, category));
                promptWindow.open(0, activity.getString(R.string.cateogry_del_confirm_question), null);
            }
        } else if (action == 1) {
            final CategoryRecord category = item.category;
            if (activity.isSelected(category)) {
                activity.selectedCategories.remove(category);
            } else {
                // A new record built from the category is added, so the ranks set below go to that
                // record.
                activity.selectedCategories.add(new CategoryRecord(category));
            }
            // Ranks follow selection order from 1. Selecting A then B gives A=1 and B=2;
            // deselecting A afterwards gives B=1.
            int rank = 1;
            for (int i = 0; i < activity.selectedCategories.size(); i ++) {
                CategoryRecord selected = activity.selectedCategories.get(i);
                selected.rank = rank;
                rank ++;
            }
            activity.reloadList();
        }
    }
}
