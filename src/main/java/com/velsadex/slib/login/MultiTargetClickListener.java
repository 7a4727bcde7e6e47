/*
 * Shared click listener for views that belong to unrelated widgets and screens; the index selects
 * the action and the untyped target is cast to the class that action needs, so a mismatch throws
 * ClassCastException on click. Most cases forward to a static handler on the target's class, while
 * a few act on the target directly.
 */
package com.velsadex.slib.login;

import android.view.View;

import com.velsadex.slib.platform.SRecord;
import com.velsadex.slib.widget.SImageOption;
import com.velsadex.slib.widget.SImageSwitcher;
import com.velsadex.slib.widget.SMaskedOptionMenu;
import com.velsadex.slib.widget.SStoragePermissionBubble;
import com.velsadex.slib.widget.SSyncInfoBar;
import com.velsadex.slib.widget.STextEditor;
import com.velsadex.slib.widget.STextOption;
import com.velsadex.todo.CalendarView;
import com.velsadex.todo.MainActivity;
import com.velsadex.todo.R;
import com.velsadex.todo.StatActivity;
import com.velsadex.todo.TodoFragment;
import com.velsadex.todo.ViewActivity;

import app.plan.ScheduleEntry;
import app.plan.TaskListItem;

public final class MultiTargetClickListener implements View.OnClickListener {
    public final int index;
    public final Object target;

    public MultiTargetClickListener(int index, Object target) {
        this.index = index;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        switch (index) {
            case 0: SMemberInfoBubble.onBubbleClicked((SMemberInfoBubble)target, view); break;
            case 1: SImageOption.onOptionClicked((SImageOption)target, view); break;
            case 2: SImageSwitcher.onSwitcherClicked((SImageSwitcher)target, view); break;
            case 3: SMaskedOptionMenu.onMenuClicked((SMaskedOptionMenu)target, view); break;
            case 4: SStoragePermissionBubble.onBubbleClicked((SStoragePermissionBubble)target, view); break;
            case 5: SSyncInfoBar.onBarClicked((SSyncInfoBar)target, view); break;
            case 6: STextOption.onOptionClicked((STextOption)target, view); break;
            case 7: {
                final STextEditor target = (STextEditor)this.target;
                target.setText("");
            } break;
            case 8: {
                final StatActivity target = (StatActivity)this.target;
                target.finish();
            } break;
            case 9: {
                final TaskListItem target = (TaskListItem)this.target;
                // Opens the record behind a task row: it needs the row's fragment holder, the
                // fragment's host as a MainActivity, the row's entry and that entry's record, does
                // nothing if any of these is null, and otherwise passes the record id to
                // ViewActivity.open.
                final androidx.fragment.app.l_2 holder = target.fragment;
                if (holder != null) {
                    final TodoFragment fragment = (TodoFragment)holder.a;
                    final ScheduleEntry entry = target.item;
                    final MainActivity host = (MainActivity)fragment.getHost();
                    if (host != null && entry != null) {
                        final SRecord record = entry.record;
                        if (record != null) {
                            ViewActivity.open(host, record.id);
                        }
                    }
                }
            } break;
            default: {
                final TodoFragment fragment = (TodoFragment)target;
                ((CalendarView)fragment.findViewById(R.id.cv_todo_cal)).returnToday();
            } break;
        }
    }
}
