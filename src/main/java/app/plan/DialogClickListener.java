/*
 * Button listener for a CategoryEditDialog: kind 0 just dismisses, and any other kind first hands
 * the dialog's category to its callback, when one is set, and then dismisses.
 */
package app.plan;

import android.view.View;

public final class DialogClickListener implements View.OnClickListener {
    public final int kind;
    public final CategoryEditDialog dialog;

    public DialogClickListener(CategoryEditDialog dialog, int kind) {
        this.kind = kind;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        switch (kind) {
            case 0:
                dialog.dismiss();
                break;
            default:
                if (dialog.callback != null) {
                    dialog.callback.onCategoryPicked(dialog.category);
                }
                dialog.dismiss();
                break;
        }
    }
}
