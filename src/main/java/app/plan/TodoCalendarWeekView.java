/*
 * A week-strip calendar day cell that colours its day text and, when selected in week mode, draws
 * a layered selection tab. drawBg paints three tabs of shrinking size, each over the last, in the
 * stroke, background and selection colours. What shows is a 1 dp stroke edge, a 2 dp background
 * gap, then the filled tab. initPaints creates selPaint, so it must run before drawBg.
 */
package app.plan;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.velsadex.slib.utils.SScreen;
import com.velsadex.slib.widget.calendarview.SCalendarWeekView;
import com.velsadex.todo.R;

import androidx.core.content.ContextCompat;

public final class TodoCalendarWeekView extends SCalendarWeekView {
    /**
     * Created in initPaints; null until then.
     */
    public Paint selPaint;
    /**
     * Reused on every draw instead of making a new rectangle each time.
     */
    public final RectF selRect = new RectF();

    public TodoCalendarWeekView(Context context) {
        super(context);
    }

    // Draws the selection tab: a circle on top of a rectangle reaching the bottom, shrunk by the given inset.
    public final void drawSelection(Canvas canvas, float width, float bottom, int inset) {
        // Inset 0 gives a 36x25 dp tab, 1 gives 34x24 and 3 gives 30x22. Each is centred in width
        // and shares the bottom, so smaller tabs sit inside larger ones.
        float size = SScreen.dpToPx(36 - inset * 2);
        float height = SScreen.dpToPx(25 - inset);
        float radius = size / 2.0f;
        float left = (width - size) / 2.0f;
        // The circle's centre sits one radius below the tab's top, so its upper half rounds the
        // top; for inset 0, size 36 and height 25 put the top at bottom minus 25 and the centre at
        // bottom minus 7.
        float centerY = bottom - height + radius;
        canvas.drawCircle(left + radius, centerY, radius, this.selPaint);
        // The rectangle spans from the circle's centre down to the bottom, filling below the
        // rounded top.
        this.selRect.set(left, centerY, size + left, bottom);
        canvas.drawRect(this.selRect, this.selPaint);
    }

    @Override
    public final void drawBg(Canvas canvas, float width, float height) {
        // Only a selected cell in week mode gets a background; all other cells draw none.
        if (isWeekMode() && this.selected) {
            this.selPaint.setColor(ContextCompat.getColor(getContext(), R.color.colorCalSelStroke));
            drawSelection(canvas, width, height, 0);
            this.selPaint.setColor(ContextCompat.getColor(getContext(), R.color.colorBg));
            drawSelection(canvas, width, height, 1);
            this.selPaint.setColor(ContextCompat.getColor(getContext(), R.color.colorCalSelBg));
            drawSelection(canvas, width, height, 3);
        }
    }

    @Override
    public float getTxtMarginTop() {
        // Puts the day text 11 dp below the cell's top.
        return SScreen.dpToPx(11.0f);
    }

    @Override
    public final void initPaints() {
        super.initPaints();
        this.textPaint.setTextSize(SScreen.dpToPx(12.0f));
        this.selPaint = new Paint();
        this.selPaint.setAntiAlias(true);
        this.selPaint.setStyle(Paint.Style.FILL);
    }

    @Override
    public final void update(int index) {
        int color;
        // Outside week mode every cell uses the past colour; in week mode today is checked before
        // future, and any other day gets the past colour.
        if (isWeekMode()) {
            if (isToday(this.depoch)) {
                color = ContextCompat.getColor(getContext(), R.color.colorCalTodayText);
            } else if (inFuture(this.depoch)) {
                color = ContextCompat.getColor(getContext(), R.color.colorCalFutureText);
            } else {
                color = ContextCompat.getColor(getContext(), R.color.colorCalPastText);
            }
        } else {
            color = ContextCompat.getColor(getContext(), R.color.colorCalPastText);
        }
        this.textPaint.setColor(color);
    }
}
