/*
 * Shows a time picker preset to a given hour and minute, and reports the chosen time to a listener
 * when OK is tapped. showDialog hands the base class an OnShowDialogListener. It creates the
 * dialog, supplies its tag and copies hour, minute and listener into the instance's fields, which
 * setupViews then reads to preset the picker and wire the buttons.
 */
package com.velsadex.slib.dialog;

import android.app.Dialog;
import android.text.format.DateFormat;
import android.widget.TimePicker;

import com.velsadex.slib.R;
import com.velsadex.slib.activity.SActivityBase;

/**
 * Time dialog: a time picker (24-hour or 12-hour as the system is set), Cancel and OK.
 */
public class STimePickerDlg extends SDialogBase {
    private static final String TAG = "STimePickerDlg";

    public interface Listener {
        void onTimeSet(int hour, int minute);
    }

    private int mHour;
    private int mMinute;
    private Listener mListener;

    public static void showDialog(SActivityBase activity, int hour, int minute, Listener listener) {
        showDialog(activity, new OnShowDialogListener() {
            @Override
            public SDialogBase newInstance() {
                return new STimePickerDlg();
            }

            @Override
            public String tag() {
                return TAG;
            }

            @Override
            public void onShowDialog(SDialogBase dlg) {
                STimePickerDlg d = (STimePickerDlg) dlg;
                d.mHour = hour;
                d.mMinute = minute;
                d.mListener = listener;
            }
        });
    }

    @Override
    protected int layoutResId() {
        return R.layout.slib_time_picker_dlg_dialog;
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void setupViews(Dialog dialog) {
        TimePicker picker = dialog.findViewById(R.id.slib_tpd_tp_picker);
        // Only the display follows the device's 24-hour setting. The hour set here and the hour
        // reported stay in 0 to 23 either way, so 13 shows as 1 PM on a 12-hour device.
        picker.setIs24HourView(DateFormat.is24HourFormat(dialog.getContext()));
        picker.setCurrentHour(mHour);
        picker.setCurrentMinute(mMinute);

        // Cancel closes the dialog without calling the listener.
        dialog.findViewById(R.id.slib_tpd_stb_cancel).setOnClickListener(v -> dismiss());
        dialog.findViewById(R.id.slib_tpd_stb_ok).setOnClickListener(v -> {
            // With no listener, OK still closes the dialog but reports nothing.
            if (mListener != null) {
                mListener.onTimeSet(picker.getCurrentHour(), picker.getCurrentMinute());
            }
            dismiss();
        });
    }
}
