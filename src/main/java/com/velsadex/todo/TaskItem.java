/*
 * Draws one task row in a list, or an empty placeholder when built without a task. update reads
 * the task's plan for title, time, category, note, background and repeat icon. ChkBtnController
 * handles the done toggle and reports the delayed, done and highlighting state that choose colors,
 * the strike-through and overlay visibility. Clicks and done changes go out through EventHandler;
 * the controller's onUpdate callback re-runs update so the row redraws itself after a change.
 */
package com.velsadex.todo;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.velsadex.slib.widget.STextView;
import com.velsadex.slib.widget.listview.SListViewItem;

class TaskItem extends SListViewItem {
    private static final String TAG = "TaskItem";
    private static final boolean DEBUG = false;

    private static final int ITEM_TYPE_NORMAL = 1;
    private static final int ITEM_TYPE_EMPTY = 2;

    interface EventHandler {
        void onClick(TaskItem item);
        void onCheckedChanged(boolean checked, TaskItem item);
    }

    private final QTask mTask;
    private EventHandler mEventHandler;
    /**
     * Each row owns its own controller, so done and highlighting state follow this row's task.
     */
    private final ChkBtnController mCbc = new ChkBtnController();

    TaskItem() {
        ViewType = ITEM_TYPE_EMPTY;
        mTask = null;
    }

    TaskItem(QTask task) {
        ViewType = ITEM_TYPE_NORMAL;
        mTask = task;
    }

    static SparseIntArray getLayoutResMap() {
        SparseIntArray map = new SparseIntArray();
        map.put(ITEM_TYPE_NORMAL, R.layout.item_record_unit);
        map.put(ITEM_TYPE_EMPTY, R.layout.item_general_empty);
        return map;
    }

    @Override
    protected void setupView(View view) {
        log("setupView: called");
        if (view == null) return;
        update(view);
    }

    private void update(final View view) {
        // Without a task or its plan there is nothing to draw, which covers the empty placeholder
        // row.
        if (mTask == null || mTask.plan == null) return;

        final ImageView ivDone = view.findViewById(R.id.item_iv_done);
        // A new callback is passed on each update; both callbacks read mEventHandler when they
        // fire, so a handler set after setup is still used.
        mCbc.update(ivDone, mTask, new ChkBtnController.EventHandler() {
            @Override
            public void onDoneChanged() {
                // Checked means the task now has a positive doneAt time.
                if (mEventHandler != null) mEventHandler.onCheckedChanged(mTask.doneAt > 0, TaskItem.this);
            }

            @Override
            public void onUpdate() {
                // Redraws the whole row so colors, strike-through and overlays follow the
                // controller's new state.
                TaskItem.this.update(view);
            }
        });

        View bgIn = view.findViewById(R.id.item_v_bg_in);
        View bgOut = view.findViewById(R.id.item_v_bg_out);
        if (bgIn != null && bgOut != null) {
            // Overlays show only for a delayed task, and are hidden while it is highlighting.
            if(!mCbc.isDelayed() || mCbc.isHighlighting()) {
                bgIn.setVisibility(View.INVISIBLE);
                bgOut.setVisibility(View.INVISIBLE);
            } else {
                bgIn.setVisibility(View.VISIBLE);
                bgOut.setVisibility(View.VISIBLE);
            }
        }

        View itemView = view.findViewById(R.id.item_lay_item);
        if (itemView != null) {
            itemView.setOnClickListener(v -> {
                if (mEventHandler != null) mEventHandler.onClick(TaskItem.this);
            });
            // Done tasks drop the plan's background by passing 0.
            Bg.setBackground(itemView, !mCbc.isDone() ? mTask.plan.bg : 0);
        }

        STextView tvTitle = view.findViewById(R.id.item_stv_title);
        TextView tvTime = view.findViewById(R.id.item_stv_time);
        TextView tvCat = view.findViewById(R.id.item_tv_category);
        TextView tvNote = view.findViewById(R.id.item_tv_note);
        if (tvTitle != null && tvTime != null && tvCat != null && tvNote != null) {
            int cMain, cDesc, cTag, bgTag;
            // Done tasks use dim colors and the dim tag background. Otherwise, a plan background
            // of 0 selects the default text colors, and any other value selects the colors for a
            // colored background.
            if (!mCbc.isDone()) {
                if (mTask.plan.bg == 0) {
                    cMain = ContextCompat.getColor(view.getContext(), R.color.colorItemMainDefText);
                    cDesc = ContextCompat.getColor(view.getContext(), R.color.colorItemDescDefText);
                    cTag = ContextCompat.getColor(view.getContext(), R.color.colorItemTagDefText);
                    bgTag = R.drawable.xml_tag_bg;
                } else {
                    cMain = ContextCompat.getColor(view.getContext(), R.color.colorItemMainText);
                    cDesc = ContextCompat.getColor(view.getContext(), R.color.colorItemDescText);
                    cTag = ContextCompat.getColor(view.getContext(), R.color.colorItemTagText);
                    bgTag = R.drawable.xml_tag_bg;
                }
            } else {
                cMain = ContextCompat.getColor(view.getContext(), R.color.colorItemMainDimText);
                cDesc = ContextCompat.getColor(view.getContext(), R.color.colorItemDescDimText);
                cTag = ContextCompat.getColor(view.getContext(), R.color.colorItemTagDimText);
                bgTag = R.drawable.xml_tag_bg_dim;
            }
            tvTitle.setTextColor(cMain);
            tvTitle.setText(mTask.plan.title);
            // While highlighting, the title is struck through and enlarged from 16 to 17.6, just
            // as a done title is struck through.
            tvTitle.setCrossOutLine(mCbc.isDone() || mCbc.isHighlighting());
            tvTitle.setTextSize(mCbc.isHighlighting() ? 17.6f : 16f);

            tvTime.setTextColor(cMain);
            tvTime.setText(mTask.getClockString(view.getContext()));

            tvCat.setTextColor(cTag);
            tvCat.setBackgroundResource(bgTag);
            String catText = mTask.plan.category.getName();
            // An empty category name shows the library's default label instead.
            tvCat.setText(catText.isEmpty() ? view.getContext().getString(R.string.slib_default) : catText);

            tvNote.setTextColor(cDesc);
            tvNote.setText(mTask.plan.note);
        }

        View ivRepeat = view.findViewById(R.id.item_iv_repeat);
        if (ivRepeat != null) {
            // INVISIBLE rather than GONE keeps the icon's space, so one-time and repeating rows
            // line up.
            if (mTask.plan.repeat == QPlan.REPEAT_TYPE_ONE_TIME) ivRepeat.setVisibility(View.INVISIBLE);
            else ivRepeat.setVisibility(View.VISIBLE);
        }
    }

    void setEventHandler(EventHandler eventHandler) {
        mEventHandler = eventHandler;
    }

    QTask getTask() {
        return mTask;
    }

    private static void log(String msg) {
    }
}
