/*
 * Dialog for naming a new category or renaming an existing one. It works on the record and
 * callback placed in its public fields before setup runs. setupViews wires the title, cancel,
 * done, clear and text input, and updateDoneButton hides the done button while the name is empty.
 */
package app.plan;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.velsadex.slib.dialog.SDialogBase;
import com.velsadex.slib.login.MultiTargetClickListener;
import com.velsadex.slib.widget.STextEditor;
import com.velsadex.todo.R;

public class CategoryEditDialog extends SDialogBase {
    public final static int DEFAULT_KIND = 0;
    public CategoryRecord category;
    public CategoryCallback callback;

    @Override
    public int layoutResId() {
        return R.layout.dialog_edit_category;
    }

    /**
     * Uses INVISIBLE rather than GONE, so the button keeps its place in the layout while hidden.
     */
    public void updateDoneButton(Dialog dialog) {
        View done = dialog.findViewById(R.id.ect_dlg_stb_done);
        done.setVisibility((category != null && category.name != null && !category.name.isEmpty()) ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void setupViews(Dialog dialog) {
        dialog.setCanceledOnTouchOutside(false);

        TextView tv = dialog.findViewById(R.id.ect_dlg_tv_title);
        // An id of zero or below marks a record not yet saved, which picks the new-category title.
        tv.setText(category.id <= 0 ? dialog.getContext().getString(R.string.new_category) : dialog.getContext().getString(R.string.edit_category));

        dialog.findViewById(R.id.ect_dlg_stb_cancel).setOnClickListener(new DialogClickListener(this, 0));

        dialog.findViewById(R.id.ect_dlg_stb_done).setOnClickListener(new DialogClickListener(this, 1));

        STextEditor nameInput = dialog.findViewById(R.id.ect_dlg_ste_input);
        nameInput.setText(category.getLabel());
        nameInput.addTextChangedListener(new DialogTextWatcher(this, dialog));
        dialog.findViewById(R.id.ect_dlg_ste_clear).setOnClickListener(new MultiTargetClickListener(7, nameInput));

        nameInput.open(dialog);
        updateDoneButton(dialog);
    }
}
