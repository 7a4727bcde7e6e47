/*
 * A weekday header cell for the review calendar that is never selectable; each update sets the
 * short weekday name and draws it in 11 dp sans-serif in the week text colour.
 */
package com.velsadex.todo;

import android.content.Context;
import android.graphics.Typeface;

import androidx.core.content.ContextCompat;

import com.velsadex.slib.utils.SScreen;
import com.velsadex.slib.widget.calendarview.SCalendarWeekView;

public class ReviewCalendarWeekView extends SCalendarWeekView {
    private static final String TAG = "ReviewCalendarWeekView";
    private static final boolean DEBUG = false;

    public ReviewCalendarWeekView(Context context) {
        super(context);
    }

    protected boolean selectable() {
        return false;
    }

    /**
     * The paint size, typeface and colour are set again on each update, along with the text.
     */
    protected void update(int wd) {
        setText(getShortWeekString(wd));

        textPaint.setTextSize(SScreen.dpToPx(11f));
        textPaint.setTypeface(Typeface.SANS_SERIF);
        textPaint.setColor(ContextCompat.getColor(getContext(), R.color.colorCalWeekText));
    }

    private static void log(String log) {}
}
