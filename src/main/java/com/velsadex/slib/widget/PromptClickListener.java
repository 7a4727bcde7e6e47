/*
 * Routes clicks on an SPromptWindow to its static handlers by kind: 0 goes to onOkClicked, 1 to
 * onCancelClicked, and any other value to onMaskClicked. Each receives the window and the clicked
 * view.
 */
package com.velsadex.slib.widget;

import android.view.View;

public final class PromptClickListener implements View.OnClickListener {
    public final int kind;
    public final SPromptWindow window;

    public PromptClickListener(SPromptWindow window, int kind) {
        this.kind = kind;
        this.window = window;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                SPromptWindow.onOkClicked(this.window, view);
                return;
            case 1:
                SPromptWindow.onCancelClicked(this.window, view);
                return;
            default:
                SPromptWindow.onMaskClicked(this.window, view);
                return;
        }
    }
}
