/*
 * Routes View layout-change callbacks to the object they concern, and kind fixes the target's
 * class at construction. Kinds 0 to 24 cast the target and hand every argument to that class's
 * static onLayoutChanged; SWindowView, for example, registers itself with kind 17. Kinds 25 to 27
 * and the default branch act inline on app views. Each of them waits until a pending flag is set
 * and the size is non-zero, then clears the flag so that its work runs once for each time the flag
 * is set. A kind that does not match the target's class throws ClassCastException on the first
 * layout change.
 */
package com.velsadex.slib.widget;

import android.view.View;

import com.velsadex.slib.widget.calendarview.SCalendarCellView;
import com.velsadex.slib.widget.calendarview.SCalendarPage;
import com.velsadex.slib.widget.calendarview.SCalendarView;
import com.velsadex.slib.widget.calendarview.SCalendarWeekView;
import com.velsadex.slib.widget.chart.SLineChartUnitView;
import com.velsadex.slib.widget.medialib.SMediaLibView;
import com.velsadex.slib.widget.palettewindow.SPaletteView;
import com.velsadex.todo.BgSelBar;
import com.velsadex.todo.CalendarBar;
import com.velsadex.todo.CategoryBar;
import com.velsadex.todo.PlanCardView;

public final class LayoutChangeDispatcher implements View.OnLayoutChangeListener {
    public final int kind;
    /**
     * The target is kept as Object and cast in each branch, so one class serves every listed
     * widget type.
     */
    public final Object target;

    public LayoutChangeDispatcher(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override // android.view.View.OnLayoutChangeListener
    public final void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        switch (this.kind) {
            // All arguments, old bounds included, are forwarded untouched, and each handler
            // decides whether anything relevant changed.
            case 0:
                SAdNotifyBar.onLayoutChanged((SAdNotifyBar) this.target, view, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom);
                return;
            case 1:
                SAlphabetLocator.onLayoutChanged((SAlphabetLocator) this.target, view, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom);
                return;
            case 2:
                SBarChart.onLayoutChanged((SBarChart) this.target, view, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom);
                return;
            case 3:
                SBubbleBase.onLayoutChanged((SBubbleBase) this.target, view, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom);
                return;
            case 4:
                SClipFrame.onLayoutChanged((SClipFrame) this.target, view, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom);
                return;
            case 5:
                SColorBar.onLayoutChanged((SColorBar) this.target, view, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom);
                return;
            case 6:
                SCountdownView.onLayoutChanged((SCountdownView) this.target, view, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom);
                return;
            case 7:
                SLineBarChart.onLayoutChanged((SLineBarChart) this.target, view, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom);
                return;
            case 8:
                SMaskedOptionMenu.onLayoutChanged((SMaskedOptionMenu) this.target, view, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom);
                return;
            case 9:
                SNumSlider.onLayoutChanged((SNumSlider) this.target, view, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom);
                return;
            case 10:
                SPhotoView.onLayoutChanged((SPhotoView) this.target, view, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom);
                return;
            case 11:
                SPhotoViewer.onLayoutChanged((SPhotoViewer) this.target, view, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom);
                return;
            case 12:
                SPromptWindow.onLayoutChanged((SPromptWindow) this.target, view, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom);
                return;
            case 13:
                SRedDotTextView.onLayoutChanged((SRedDotTextView) this.target, view, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom);
                return;
            case 14:
                SShadowView.onLayoutChanged((SShadowView) this.target, view, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom);
                return;
            case 15:
                SSidePanelInterface.Helper.onLayoutChanged((SSidePanelInterface.Helper) this.target, view, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom);
                return;
            case 16:
                SSyncInfoBar.onLayoutChanged((SSyncInfoBar) this.target, view, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom);
                return;
            case 17:
                SWindowView.onLayoutChanged((SWindowView) this.target, view, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom);
                return;
            case 18:
                SCalendarCellView.onLayoutChanged((SCalendarCellView) this.target, view, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom);
                return;
            case 19:
                SCalendarPage.onLayoutChanged((SCalendarPage) this.target, view, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom);
                return;
            case 20:
                SCalendarView.onLayoutChanged((SCalendarView) this.target, view, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom);
                return;
            case 21:
                SCalendarWeekView.onLayoutChanged((SCalendarWeekView) this.target, view, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom);
                return;
            case 22:
                SLineChartUnitView.onLayoutChanged((SLineChartUnitView) this.target, view, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom);
                return;
            case 23:
                SMediaLibView.onLayoutChanged((SMediaLibView) this.target, view, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom);
                return;
            case 24:
                SPaletteView.onLayoutChanged((SPaletteView) this.target, view, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom);
                return;
            case 25:
                BgSelBar bgSelBar = (BgSelBar) this.target;
                // Sizes are read from the target, not from the view argument. A first layout with
                // height 0 leaves inited true and builds nothing. The next change with height
                // above 0 clears inited and calls buildBgItems, and later changes skip that work
                // until inited is true again.
                if (bgSelBar.inited && bgSelBar.getHeight() > 0) {
                    bgSelBar.inited = false;
                    bgSelBar.buildBgItems();
                    return;
                }
                return;
            case 26:
                CalendarBar calendarBar = (CalendarBar) this.target;
                // This tests the inner calendarView rather than the bar and needs both its width
                // and height above 0. The flag is cleared before update and updateTitle run, so a
                // layout pass they trigger cannot repeat them.
                if (calendarBar.laidOut && calendarBar.calendarView.getWidth() > 0 && calendarBar.calendarView.getHeight() > 0) {
                    calendarBar.laidOut = false;
                    calendarBar.calendarView.update();
                    calendarBar.updateTitle();
                    return;
                }
                return;
            case 27:
                CategoryBar categoryBar = (CategoryBar) this.target;
                // Same pattern keyed on waitingForLayout, but only the bar's height is checked, so
                // a zero width does not block rebuild, which is called with null.
                if (categoryBar.waitingForLayout && categoryBar.getHeight() > 0) {
                    categoryBar.waitingForLayout = false;
                    categoryBar.rebuild(null);
                    return;
                }
                return;
            default:
                // The default covers kind 28 and any other unmatched value. For a PlanCardView,
                // the branch clears needsLayout once both width and height are above 0.
                PlanCardView planCardView = (PlanCardView) this.target;
                if (planCardView.needsLayout && planCardView.getWidth() > 0 && planCardView.getHeight() > 0) {
                    planCardView.needsLayout = false;
                    return;
                }
                return;
        }
    }
}
