/*
 * Copies each text edit into the controller's category name, when a category exists, and then asks
 * the controller to re-check the dialog's done button.
 */
package app.plan;

import android.app.Dialog;
import android.text.Editable;
import android.text.TextWatcher;

public final class DialogTextWatcher implements TextWatcher {
    public final CategoryEditDialog controller;
    public final Dialog dialog;

    public DialogTextWatcher(CategoryEditDialog controller, Dialog dialog) {
        this.controller = controller;
        this.dialog = dialog;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // With no category the name is not stored, but the done button is still re-evaluated.
        if (controller.category != null)
            controller.category.name = s.toString();
        controller.updateDoneButton(dialog);
    }

    @Override
    public void afterTextChanged(Editable s) {}
}
