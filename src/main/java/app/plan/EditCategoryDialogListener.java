/*
 * Supplies the dialog framework with a tag and a fresh CategoryEditDialog. When the dialog is
 * shown, it gives the dialog the record to edit and the callback; a null category gives a blank
 * record, otherwise a copy.
 */
package app.plan;

import com.velsadex.slib.dialog.SDialogBase;

public final class EditCategoryDialogListener implements SDialogBase.OnShowDialogListener {
    public final CategoryRecord category;
    public final CategoryCallback callback;

    public EditCategoryDialogListener(CategoryRecord category, CategoryCallback callback) {
        this.category = category;
        this.callback = callback;
    }

    @Override
    public String tag() {
        return "EditCategoryDialog";
    }

    @Override
    public SDialogBase newInstance() {
        return new CategoryEditDialog();
    }

    @Override
    public void onShowDialog(SDialogBase dialog) {
        // The cast assumes the framework passes back the instance built by newInstance.
        CategoryEditDialog editDialog = (CategoryEditDialog) dialog;
        CategoryRecord category = this.category;
        // The dialog edits a copy so the caller's record stays untouched until confirmed
        if (category == null) {
            editDialog.category = new CategoryRecord();
        } else {
            editDialog.category = new CategoryRecord(category);
        }
        editDialog.callback = callback;
    }
}
