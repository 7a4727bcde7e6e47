package com.velsadex.slib.dialog;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.velsadex.slib.activity.SActivityBase;

/**
 * Base of the slib dialogs: a dialog showing layoutResId() on a transparent window, set up by
 * setupViews(). Subclasses receive their state through showDialog's listener before setupViews
 * runs. That state is not kept over a re-creation, so a re-created dialog closes itself.
 */
public abstract class SDialogBase extends DialogFragment {
    private static final int THEME = android.R.style.Theme_Material_Dialog_NoActionBar;

    public interface OnShowDialogListener {
        SDialogBase newInstance();

        String tag();

        void onShowDialog(SDialogBase dlg);
    }

    private boolean mRestored;

    protected abstract int layoutResId();

    /**
     * Called once the dialog holds its content view.
     */
    protected abstract void setupViews(Dialog dialog);

    /**
     * Creates the dialog, lets the listener hand it its state and shows it under the listener's
     * tag, closing a dialog already shown under that tag.
     */
    public static void showDialog(SActivityBase activity, OnShowDialogListener listener) {
        FragmentManager fm = activity.getSupportFragmentManager();
        Fragment old = fm.findFragmentByTag(listener.tag());
        if (old instanceof DialogFragment) {
            ((DialogFragment) old).dismissAllowingStateLoss();
        }
        SDialogBase dlg = listener.newInstance();
        listener.onShowDialog(dlg);
        dlg.show(fm, listener.tag());
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = new Dialog(requireContext(), THEME);
        dialog.setContentView(layoutResId());
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        if (savedInstanceState != null) {
            mRestored = true;
        } else {
            setupViews(dialog);
        }
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (mRestored) {
            dismissAllowingStateLoss();
        }
    }
}
