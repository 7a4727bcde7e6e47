package com.velsadex.slib.dialog;

import android.app.Dialog;
import android.widget.DatePicker;
import android.widget.TextView;

import com.velsadex.slib.R;
import com.velsadex.slib.activity.SActivityBase;
import com.velsadex.slib.utils.SDateTime;
import com.velsadex.slib.widget.DatePickerChangeListener;

import java.text.DateFormat;
import java.util.Calendar;

/**
 * Date dialog: the chosen date written out on top, a date picker, Cancel and OK. Dates come in
 * as "yyyy-MM-dd" text; OK reports the year, the 0-based month and the day.
 */
public class SDatePicker extends SDialogBase {
    private static final String TAG = "SDatePicker";

    public interface OnDateSetListener {
        void onDateSet(int year, int month, int day);
    }

    /**
     * Told every change of the picker; month is 0-based.
     */
    public interface OnDateChangedListener {
        void onDateChanged(DatePicker picker, int year, int month, int day);
    }

    private String mDate;
    private String mMinDate;
    private String mMaxDate;
    private OnDateSetListener mOnDateSetListener;
    private TextView mTvDate;

    /**
     * date is the first date shown; minDate and maxDate limit the choice, null for no limit.
     */
    public static void showDialog(SActivityBase activity, String date, String minDate, String maxDate,
                                  OnDateSetListener listener) {
        showDialog(activity, new OnShowDialogListener() {
            @Override
            public SDialogBase newInstance() {
                return new SDatePicker();
            }

            @Override
            public String tag() {
                return TAG;
            }

            @Override
            public void onShowDialog(SDialogBase dlg) {
                SDatePicker picker = (SDatePicker) dlg;
                picker.mDate = date;
                picker.mMinDate = minDate;
                picker.mMaxDate = maxDate;
                picker.mOnDateSetListener = listener;
            }
        });
    }

    @Override
    protected int layoutResId() {
        return R.layout.slib_date_picker_dialog;
    }

    @Override
    protected void setupViews(Dialog dialog) {
        mTvDate = dialog.findViewById(R.id.slib_dpd_tv_date);
        DatePicker picker = dialog.findViewById(R.id.slib_dpd_dp_picker);
        // The limits go first, so the picker keeps the first date inside them.
        if (mMinDate != null) {
            picker.setMinDate(toMillis(mMinDate));
        }
        if (mMaxDate != null) {
            picker.setMaxDate(toMillis(mMaxDate));
        }
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(toMillis(mDate));
        picker.init(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH),
                new DatePickerChangeListener((p, year, month, day) -> showDate(year, month, day), 0));
        showDate(picker.getYear(), picker.getMonth(), picker.getDayOfMonth());

        dialog.findViewById(R.id.slib_dpd_stb_cancel).setOnClickListener(v -> dismiss());
        dialog.findViewById(R.id.slib_dpd_stb_ok).setOnClickListener(v -> {
            if (mOnDateSetListener != null) {
                mOnDateSetListener.onDateSet(picker.getYear(), picker.getMonth(), picker.getDayOfMonth());
            }
            dismiss();
        });
    }

    private void showDate(int year, int month, int day) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month, day);
        mTvDate.setText(DateFormat.getDateInstance(DateFormat.FULL).format(c.getTime()));
    }

    private static long toMillis(String date) {
        return SDateTime.getEpoch(date) * 1000L;
    }

    /**
     * A change of the full date.
     */
    public static void onDayDateChanged(OnDateChangedListener listener, DatePicker picker, int year, int month, int day) {
        listener.onDateChanged(picker, year, month, day);
    }

    /**
     * A change where only the month counts: the date is the first of that month.
     */
    public static void onMonthDateChanged(OnDateChangedListener listener, DatePicker picker, int year, int month, int day) {
        listener.onDateChanged(picker, year, month, 1);
    }

    /**
     * A change where only the year counts: the date is the first of January of that year.
     */
    public static void onYearDateChanged(OnDateChangedListener listener, DatePicker picker, int year, int month, int day) {
        listener.onDateChanged(picker, year, 0, 1);
    }
}
