/*
 * Shows a dialog for creating or renaming a category. showDialog has SDialogBase create the dialog
 * and, in onShowDialog, gives it a new Category built from the one passed in (or an empty one for
 * null) along with the handler. setupViews titles the dialog by id, writes every text change into
 * that Category's name, and shows the done button only while the name is non-empty. Done passes
 * the edited Category to onDone and then dismisses; cancel only dismisses.
 */
package com.velsadex.todo;

import android.app.Dialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.velsadex.slib.activity.SActivityBase;
import com.velsadex.slib.dialog.SDialogBase;
import com.velsadex.slib.widget.STextEditor;

public class EditCategoryDialog extends SDialogBase {
    private static final String TAG = "EditCategoryDialog";
    private static final boolean DEBUG = false;

    public interface EventHandler {
        void onDone(Category cat);
    }

    private Category mCategory;
    private EventHandler mEventHandler;

    @Override
    protected int layoutResId() {
        return R.layout.dialog_edit_category;
    }

    @Override
    protected void setupViews(Dialog dialog) {
        // Touching outside the dialog does not cancel it, so typed text isn't lost by a stray tap.
        dialog.setCanceledOnTouchOutside(false);

        String title;
        // An id of 0 or below counts as new, which covers both the empty Category created for null
        // and an id-0 default.
        if (mCategory.id <= 0) {
            title = dialog.getContext().getString(R.string.new_category);
        } else {
            title = dialog.getContext().getString(R.string.edit_category);
        }
        TextView tv = dialog.findViewById(R.id.ect_dlg_tv_title);
        tv.setText(title);

        View stb = dialog.findViewById(R.id.ect_dlg_stb_cancel);
        stb.setOnClickListener(v -> dismiss());

        stb = dialog.findViewById(R.id.ect_dlg_stb_done);
        stb.setOnClickListener(v -> {
            if(mEventHandler != null) {
                mEventHandler.onDone(mCategory);
            }
            dismiss();
        });

        STextEditor ste = dialog.findViewById(R.id.ect_dlg_ste_input);
        // The watcher is attached after the initial text is set, so loading the name doesn't fire
        // onTextChanged. The explicit updateDoneButton at the end sets the button's first state
        // instead.
        ste.setText(mCategory.getName());
        ste.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(mCategory != null) {
                    // The name is updated on every change, so onDone always receives the latest
                    // text.
                    mCategory.name = s.toString();
                }
                updateDoneButton(dialog);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        View clear = dialog.findViewById(R.id.ect_dlg_ste_clear);
        // Clearing goes through the watcher, which empties the name and hides the done button.
        clear.setOnClickListener(v -> ste.setText(""));

        ste.open(dialog);

        updateDoneButton(dialog);
    }

    private void updateDoneButton(Dialog dialog) {
        View stb = dialog.findViewById(R.id.ect_dlg_stb_done);
        // A null or empty name hides the button with INVISIBLE, which keeps its layout space.
        if(mCategory != null && mCategory.name != null && !mCategory.name.isEmpty()) {
            stb.setVisibility(View.VISIBLE);
        } else {
            stb.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * setupViews dereferences mCategory, so this must have run before the views are set up.
     */
    private void setCategory(Category cat) {
        if(cat == null) {
            mCategory = new Category();
        } else {
            mCategory = new Category(cat);
        }
    }

    private void setEventHandler(EventHandler handler) {
        mEventHandler = handler;
    }

    public static void showDialog(SActivityBase activity, final Category cat,
                                  EventHandler ev) {
        // The listener supplies the dialog instance, its tag, and the hook that passes in the
        // category and handler.
        OnShowDialogListener listener = new OnShowDialogListener() {
            @Override
            public EditCategoryDialog newInstance() {
                return new EditCategoryDialog();
            }

            @Override
            public String tag() {
                return TAG;
            }

            @Override
            public void onShowDialog(SDialogBase dialog) {
                EditCategoryDialog dlg = (EditCategoryDialog) dialog;
                dlg.setCategory(cat);
                dlg.setEventHandler(ev);
            }
        };
        showDialog(activity, listener);
    }

    private static void log(String msg) {
        if(DEBUG) {
            Log.d(TAG, msg);
        }
    }
}
