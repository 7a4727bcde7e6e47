/*
 * Builds one NumberPicker column per Info, in list order, so the index passed to the listener
 * matches the Info's position in the list. Each Info's listener supplies the label of every value
 * in the range and the message under the wheel. On every turn the Info's value is written back in
 * place, the listener is told and the message is refreshed, so the caller's Info objects always
 * hold the current choices.
 */
package com.velsadex.slib.dialog;

import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.velsadex.slib.R;
import com.velsadex.slib.activity.SActivityBase;

import java.util.List;

/**
 * A dialog with one wheel per Info, side by side. Each wheel shows its title above and its
 * message below; every turn is reported at once, so OK only closes the dialog.
 */
public class SNumberPickerDlg extends SDialogBase {
    private static final String TAG = "SNumberPickerDlg";

    /**
     * One wheel: values run from minValue to maxValue inclusive, value is the one selected, and
     * listener must not be null since it is called without a check.
     */
    public static class Info {
        public String title;
        public int minValue;
        public int maxValue;
        public int value;
        public OnEventListener listener;

        public Info() {
        }
    }

    public interface OnEventListener {
        /**
         * column is the index of the wheel in the list given to showDialog.
         */
        void onValueChanged(SNumberPickerDlg dlg, int column, int value);

        String getDisplayValue(int value);

        /**
         * Text under the wheel for this value; null shows none.
         */
        String getMessage(int value);
    }

    private List<Info> mInfos;

    public static void showDialog(SActivityBase activity, List<Info> infos) {
        showDialog(activity, new OnShowDialogListener() {
            @Override
            public SDialogBase newInstance() {
                return new SNumberPickerDlg();
            }

            @Override
            public String tag() {
                return TAG;
            }

            @Override
            public void onShowDialog(SDialogBase dlg) {
                ((SNumberPickerDlg) dlg).mInfos = infos;
            }
        });
    }

    @Override
    protected int layoutResId() {
        return R.layout.slib_number_picker_dlg_dialog;
    }

    @Override
    protected void setupViews(Dialog dialog) {
        ViewGroup columns = dialog.findViewById(R.id.slib_npd_lay_columns);
        LayoutInflater inflater = LayoutInflater.from(dialog.getContext());
        for (int i = 0; i < mInfos.size(); i++) {
            View column = inflater.inflate(R.layout.slib_number_picker_dlg_column, columns, false);
            columns.addView(column);
            setupColumn(column, i, mInfos.get(i));
        }
        dialog.findViewById(R.id.slib_npd_stb_ok).setOnClickListener(v -> dismiss());
    }

    private void setupColumn(View column, int index, Info info) {
        TextView tvTitle = column.findViewById(R.id.slib_npd_tv_title);
        TextView tvMessage = column.findViewById(R.id.slib_npd_tv_message);
        NumberPicker picker = column.findViewById(R.id.slib_npd_np_picker);

        tvTitle.setText(info.title);
        // One label per value, indexed from minValue; for example, minValue 1 and maxValue 5 give
        // five labels, with names[0] for 1 and names[4] for 5.
        String[] names = new String[info.maxValue - info.minValue + 1];
        for (int v = info.minValue; v <= info.maxValue; v++) {
            names[v - info.minValue] = info.listener.getDisplayValue(v);
        }
        // Old labels are cleared before the range changes, because NumberPicker rejects a
        // displayed-values array shorter than its range.
        picker.setDisplayedValues(null);
        picker.setMinValue(info.minValue);
        picker.setMaxValue(info.maxValue);
        picker.setDisplayedValues(names);
        // The value is set after the range and labels so that it falls inside the new range.
        picker.setValue(info.value);
        updateMessage(tvMessage, info);

        picker.setOnValueChangedListener((p, oldVal, newVal) -> {
            // Written before the listener and the message update, so both see the new value.
            info.value = newVal;
            info.listener.onValueChanged(this, index, newVal);
            updateMessage(tvMessage, info);
        });
    }

    private static void updateMessage(TextView tv, Info info) {
        String message = info.listener.getMessage(info.value);
        // GONE rather than empty text, so a wheel with no message takes no space below it.
        if (message == null) {
            tv.setVisibility(View.GONE);
        } else {
            tv.setText(message);
            tv.setVisibility(View.VISIBLE);
        }
    }
}
