/*
 * Shows a dialog offering a single donation paid through SPayController. Cancel just closes it;
 * Donate starts a payment whose callback records whether it was paid, shows a thank-you or
 * not-paid toast and closes the dialog. Whenever the dialog is dismissed, the handler passed to
 * showDialog, if any, hears whether the payment went through.
 */
package com.velsadex.slib.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.velsadex.slib.R;
import com.velsadex.slib.activity.SActivityBase;
import com.velsadex.slib.business.SPayController;

/**
 * Offers the user to buy the author a coffee, paid through the pay controller.
 */
public class SDonateDlg extends SDialogBase {
    private static final String TAG = "SDonateDlg";
    /**
     * The billing item of a coffee.
     */
    private static final int ITEM_COFFEE = 1;

    public interface EventHandler {
        void onDismiss(boolean paid);
    }

    private EventHandler mEventHandler;
    /**
     * Starts false and is set only in the pay callback, so a close by Cancel or back reports
     * unpaid.
     */
    private boolean mPaid = false;

    /**
     * Whether a donation can be offered: a billing SDK is installed.
     */
    public static boolean available() {
        return SPayController.getInstance().isAvailable();
    }

    public static void showDialog(SActivityBase activity, EventHandler handler) {
        SDialogBase.showDialog(activity, new OnShowDialogListener() {
            @Override
            public SDialogBase newInstance() {
                return new SDonateDlg();
            }

            @Override
            public String tag() {
                return TAG;
            }

            @Override
            public void onShowDialog(SDialogBase dlg) {
                ((SDonateDlg) dlg).mEventHandler = handler;
            }
        });
    }

    @Override
    protected int layoutResId() {
        return R.layout.slib_donate_dlg;
    }

    @Override
    protected void setupViews(Dialog dialog) {
        dialog.findViewById(R.id.slib_dnd_tv_cancel).setOnClickListener(v -> dismiss());
        dialog.findViewById(R.id.slib_dnd_tv_donate).setOnClickListener(v -> donate());
    }

    private void donate() {
        // Taken before paying, because requireContext throws once the fragment is detached, which
        // may already be so when the pay callback runs.
        Context context = requireContext().getApplicationContext();
        SPayController.getInstance().pay(requireActivity(), ITEM_COFFEE, (code, msg) -> {
            mPaid = (code == SPayController.CODE_PAID);
            Toast.makeText(context, mPaid ? R.string.slib_svc_donate_thanks : R.string.slib_svc_donate_not_paid,
                    Toast.LENGTH_SHORT).show();
            // The allowing-state-loss form is used because the result may arrive after the
            // activity has saved its state.
            dismissAllowingStateLoss();
        });
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        // The handler is null on a re-created dialog, which closes itself without reporting
        // anything.
        if (mEventHandler != null)
            mEventHandler.onDismiss(mPaid);
    }
}
