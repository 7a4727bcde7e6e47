/*
 * Adapts the platform DatePicker change callback to SDatePicker's static handlers and passes the
 * stored listener, the picker and the new date. Kind 0 selects onDayDateChanged, 1 selects
 * onMonthDateChanged, and any other value selects onYearDateChanged. The month comes straight from
 * the platform, which counts from 0.
 */
package com.velsadex.slib.widget;

import android.widget.DatePicker;

import com.velsadex.slib.dialog.SDatePicker;

public final class DatePickerChangeListener implements DatePicker.OnDateChangedListener {
    public final int kind;
    public final SDatePicker.OnDateChangedListener listener;

    public DatePickerChangeListener(SDatePicker.OnDateChangedListener listener, int kind) {
        this.kind = kind;
        this.listener = listener;
    }

    @Override // android.widget.DatePicker.OnDateChangedListener
    public final void onDateChanged(DatePicker datePicker, int year, int month, int day) {
        switch (this.kind) {
            case 0:
                SDatePicker.onDayDateChanged(this.listener, datePicker, year, month, day);
                return;
            case 1:
                SDatePicker.onMonthDateChanged(this.listener, datePicker, year, month, day);
                return;
            default:
                SDatePicker.onYearDateChanged(this.listener, datePicker, year, month, day);
                return;
        }
    }
}
