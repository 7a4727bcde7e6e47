/*
 * Single callback object implementing several unrelated interfaces; only onClosed reads mode,
 * while the other callbacks forward to static handlers on fixed classes regardless of it.
 */
package com.velsadex.slib.login;

import android.content.Intent;

import com.velsadex.slib.activity.SResultCallback;
import com.velsadex.slib.dialog.SDonateDlg;
import com.velsadex.slib.graphics.SCanvas;
import com.velsadex.slib.platform.SBackupRestoreTask;
import com.velsadex.slib.widget.SOnWindowClosed;
import com.velsadex.slib.widget.calendarview.SCalendarView;
import com.velsadex.slib.widget.calendarview.SCalendarWeekView;
import com.velsadex.slib.widget.palettewindow.SPaletteView;

import app.plan.MePage;

public final class SimpleCallbackHandler implements SResultCallback, SOnWindowClosed, SCalendarWeekView.EventHandler, SCanvas.ColorByIdCallback, SDonateDlg.EventHandler {
    public final int mode;

    public SimpleCallbackHandler(final int mode) {
        this.mode = mode;
    }

    @Override
    public final int getColor(int colorId) {
        // Resolves a palette color id through SPaletteView, so the canvas and the palette share
        // one id-to-color mapping.
        return SPaletteView.getColorById(colorId);
    }

    @Override
    public final void onActivityResult(int resultCode, Intent data) {
        SAccInfoActivity.onMemberResult(resultCode, data);
    }

    @Override
    public final void onClosed(int button) {
        // Mode 1 routes the prompt's button to the restore handler; any other mode, including 0,
        // goes to the backup handler.
        switch (mode) {
            case 1: SBackupRestoreTask.onRestorePromptClosed(button); break;
            default: SBackupRestoreTask.onBackupPromptClosed(button); break;
        }
    }

    @Override
    public final void onDismiss(boolean weChatSelected) {
        int currSel = MePage.defaultTab;
    }

    @Override
    public final void onSelected(int year, int month) {
        SCalendarView.onWeekSelected(year, month);
    }
}
