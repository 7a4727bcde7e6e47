/*
 * One listener class serves four kinds of click and holds the receiver as a KeyEvent.Callback plus
 * an int value whose meaning depends on kind. Kinds 0 and 1 forward to static handlers, kind 2
 * changes a BgSelBar background, and any other kind changes a MainActivity tab. The receiver must
 * be of the class its kind expects, or the cast throws.
 */
package com.velsadex.slib.widget;

import android.view.KeyEvent;
import android.view.View;

import com.velsadex.slib.widget.calendarview.SCalendarWeekView;
import com.velsadex.todo.BgSelBar;
import com.velsadex.todo.MainActivity;

import app.plan.BgChangeListener;
import app.plan.BgStateHolder;
import app.plan.MainTabRunnable;

public final class ClickAction implements View.OnClickListener {
    public final int kind;
    public final KeyEvent.Callback callback;
    public final int value;

    public ClickAction(KeyEvent.Callback callback, int value, int kind) {
        this.kind = kind;
        this.callback = callback;
        this.value = value;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                SMaskedOptionMenu.onOptionClicked((SMaskedOptionMenu) this.callback, this.value, view);
                return;
            case 1:
                SCalendarWeekView.onDayClicked((SCalendarWeekView) this.callback, this.value, view);
                return;
            case 2:
                BgSelBar bgSelBar = (BgSelBar) this.callback;
                int bg = this.value;
                // A click on the current background does nothing. Otherwise the owner's state
                // takes bgSelBar.bg as it stands after setBg. Any eventHandler that is not a
                // BgStateHolder makes the unchecked cast throw.
                if (bgSelBar.bg != bg) {
                    bgSelBar.setBg(bg);
                    BgChangeListener bgChangeListener = bgSelBar.eventHandler;
                    if (bgChangeListener != null) {
                        BgStateHolder bgStateHolder = (BgStateHolder) bgChangeListener;
                        bgStateHolder.owner.state.bg = bgSelBar.bg;
                        return;
                    }
                    return;
                }
                return;
            default:
                MainActivity mainActivity = (MainActivity) this.callback;
                int tab = this.value;
                // Only the field changes now, and the tab switch itself runs later from the
                // handler. With selectedTab at 0, a click on tab 2 sets it to 2 and posts one
                // MainTabRunnable, and a second click on tab 2 posts nothing.
                if (mainActivity.selectedTab != tab) {
                    mainActivity.selectedTab = tab;
                    mainActivity.handler.post(new MainTabRunnable(mainActivity, 0));
                    return;
                }
                return;
        }
    }
}
