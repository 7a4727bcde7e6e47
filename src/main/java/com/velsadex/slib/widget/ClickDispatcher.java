/*
 * A stateless click listener whose kind picks a widget class and calls that class's static
 * consumeClick with the clicked view. SWindowView installs kind 8 on its super view, and that
 * route ends in an empty method, so such clicks perform no action here.
 */
package com.velsadex.slib.widget;

import android.view.View;

import com.velsadex.todo.CategoryBubble;
import com.velsadex.todo.MainActivity;
import com.velsadex.todo.RepeatBubble;

public final class ClickDispatcher implements View.OnClickListener {
    public final int kind;

    public ClickDispatcher(int kind) {
        this.kind = kind;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                SAdNotifyBar.consumeClick(view);
                return;
            case 1:
                SBubbleBase.consumeClick(view);
                return;
            case 2:
                SClipFrame.consumeClick(view);
                return;
            case 3:
                SCountdownView.consumeClick(view);
                return;
            case 4:
                SImageButton.consumeClick(view);
                return;
            case 5:
                SPhotoView.consumeClick(view);
                return;
            case 6:
                STextButton.consumeClick(view);
                return;
            case 7:
                SWaitingWindow.consumeClick(view);
                return;
            case 8:
                SWindowView.consumeClick(view);
                return;
            case 9:
                // Kinds 9 and 10, and every value above 10, only read a static field of another
                // class into a local and return without touching the view.
                int i = CategoryBubble.defaultType;
                return;
            case 10:
                int[] iArr = MainActivity.tabLayoutIds;
                return;
            default:
                int[] iArr2 = RepeatBubble.typeLayoutIds;
                return;
        }
    }
}
