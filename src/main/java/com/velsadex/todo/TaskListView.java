/*
 * Renders one day's tasks as rows, each built from an ItemData that pairs a QTask with its own
 * ChkBtnController. The owner calls setInitData to show an empty list with the loading text, then
 * setTaskData when results arrive; the mDataReady flag set by these two decides what the empty
 * view says. Each row bind lets the controller drive the done icon, then styles background,
 * colors, strike-through, title size and repeat icon from the controller's done, delayed and
 * highlighting states and the task's plan. When the controller reports a done change, the
 * registered DoneChangedCallback receives that row's task.
 */
package com.velsadex.todo;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.velsadex.slib.list.SListView;
import com.velsadex.slib.widget.STextView;

import java.util.ArrayList;
import java.util.List;

public class TaskListView extends SListView {
    private static final boolean DEBUG = false;
    private static final String TAG = "TaskListView";

    /**
     * Fired from a row's check control when that row's task changes done state; the list holds at
     * most one listener.
     */
    interface DoneChangedCallback {
        void onDoneChanged(QTask task);
    }

    /**
     * The controller is created once per ItemData and never replaced, so state it keeps across
     * repeated binds stays tied to this entry, while tsk is not final and can be swapped.
     */
    public static class ItemData {
        final ChkBtnController cbc;
        QTask tsk;

        ItemData(QTask tsk) {
            cbc = new ChkBtnController();
            this.tsk = tsk;
        }
    }

    public TaskListView(Context context) {
        this(context, null);
    }

    public TaskListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TaskListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The field default is already false; this keeps the empty view on the loading text until
        // setTaskData runs.
        mDataReady = false;
    }

    @Override
    protected void init() {
        log("init");

        // Data rows use item_task_unit, and a separate layout is registered for the tail margin.
        setDefaultItemType(R.layout.item_task_unit);
        setTailMarginItemType(R.layout.item_general_tail_margin);
    }

    @Override
    protected int selectMax() { return 0; }

    @Override
    protected EmptyUIConfig emptyUIConfig() {
        // Before any setTaskData, or after setInitData, an empty list reads as loading; after
        // setTaskData with an empty list it reads as no record found.
        String text = mDataReady ?
                getContext().getString(R.string.not_found_record) :
                getContext().getString(R.string.slib_loading);
        EmptyUIConfig config = new EmptyUIConfig(0, text);
        config.setup(ContextCompat.getColor(getContext(), R.color.colorSubText), 0.0f);
        return config;
    }

    /**
     * The flag is set before the data is handed over, so an empty dataList already shows the
     * not-found text.
     */
    public void setTaskData(List<ItemData> dataList) {
        mDataReady = true;
        super.setData(dataList);
    }

    /**
     * Call before a query is issued, so the empty view shows loading until setTaskData follows.
     */
    public void setInitData() {
        mDataReady = false;
        super.setData(new ArrayList<>());
    }

    @Override
    protected void itemViewOnUpdate(View view, Item item, String ext) {
        log("itemViewOnUpdate");

        ItemData data = getData(item);
        QTask tsk = null;
        ChkBtnController cbc = null;
        if (data != null) {
            tsk = data.tsk;
            cbc = data.cbc;
        }
        if (view == null || tsk == null || tsk.plan == null) {
            return;
        }
        // tsk is reassigned above, so the anonymous class needs this final copy to capture
        // it.
        final QTask task = tsk;
        // cbc is non-null here, because tsk was only set together with it from data.
        cbc.update((ImageView) view.findViewById(R.id.item_iv_done), tsk, new ChkBtnController.EventHandler() {
            // A null callback means nobody listens, and the event is dropped.
            @Override
            public void onDoneChanged() {
                if (mDoneChangedCallback != null) {
                    mDoneChangedCallback.onDoneChanged(task);
                }
            }

            // Lets the controller ask for a re-bind with the same view, item and ext, which
            // re-reads its done, delayed and highlighting states.
            @Override
            public void onUpdate() {
                itemViewOnUpdate(view, item, ext);
            }
        });

        View inView = view.findViewById(R.id.item_v_bg_in);
        View outView = view.findViewById(R.id.item_v_bg_out);
        if (inView != null && outView != null) {
            // Both background views show only while delayed and not highlighting; otherwise they
            // are hidden but keep their layout space, being INVISIBLE rather than GONE.
            if (cbc.isDelayed() && !cbc.isHighlighting()) {
                inView.setVisibility(View.VISIBLE);
                outView.setVisibility(View.VISIBLE);
            } else {
                inView.setVisibility(View.INVISIBLE);
                outView.setVisibility(View.INVISIBLE);
            }
        }

        View bar = view.findViewById(R.id.item_lay_item);
        if (bar != null) {
            // Done rows pass 0, the value the color choice below treats as a plan without its own
            // background.
            int bg = cbc.isDone() ? 0 : tsk.plan.bg;
            Bg.setBackground(bar, bg);
        }

        STextView title = view.findViewById(R.id.item_stv_title);
        TextView timeString = view.findViewById(R.id.item_stv_time);
        TextView tag = view.findViewById(R.id.item_tv_category);
        TextView note = view.findViewById(R.id.item_tv_note);

        // If any text view is missing, the row keeps the styling set above and text binding is
        // skipped.
        if (title == null || timeString == null || tag == null || note == null) {
            return;
        }
        int textColor, subColor, tagColor, tagBgId;
        // Done rows use dim colors and the dim tag drawable whatever the plan background;
        // otherwise bg 0 gets the Def colors and any other bg the regular ones, both with the
        // normal tag drawable.
        if (cbc.isDone()) {
            textColor = ContextCompat.getColor(view.getContext(), R.color.colorItemMainDimText);
            subColor = ContextCompat.getColor(view.getContext(), R.color.colorItemDescDimText);
            tagColor = ContextCompat.getColor(view.getContext(), R.color.colorItemTagDimText);
            tagBgId = R.drawable.xml_tag_bg_dim;
        } else {
            if (tsk.plan.bg == 0) {
                textColor = ContextCompat.getColor(view.getContext(), R.color.colorItemMainDefText);
                subColor = ContextCompat.getColor(view.getContext(), R.color.colorItemDescDefText);
                tagColor = ContextCompat.getColor(view.getContext(), R.color.colorItemTagDefText);
            } else {
                textColor = ContextCompat.getColor(view.getContext(), R.color.colorItemMainText);
                subColor = ContextCompat.getColor(view.getContext(), R.color.colorItemDescText);
                tagColor = ContextCompat.getColor(view.getContext(), R.color.colorItemTagText);
            }
            tagBgId = R.drawable.xml_tag_bg;
        }
        title.setTextColor(textColor);
        title.setText(tsk.plan.title);
        // Strike-through shows for done rows and also while highlighting; highlighting also
        // enlarges the title from 16 to 17.6, ten percent bigger.
        title.setCrossOutLine(cbc.isDone() || cbc.isHighlighting());
        title.setTextSize(cbc.isHighlighting() ? 17.6f : 16f);
        // The time line uses the main text color, not subColor.
        timeString.setTextColor(textColor);
        timeString.setText(tsk.getClockString());
        tag.setTextColor(tagColor);
        tag.setBackgroundResource(tagBgId);
        // An empty category name falls back to the default label; a null name would throw here.
        String t = tsk.plan.category.getName();
        if (t.isEmpty()) {
            t = view.getContext().getString(R.string.slib_default);
        }
        tag.setText(t);
        note.setTextColor(subColor);
        note.setText(tsk.plan.note);

        View repeat = view.findViewById(R.id.item_iv_repeat);
        if (repeat != null) {
            // Only one-time plans hide the repeat icon; any other repeat value shows it.
            if (tsk.plan.repeat == QPlan.REPEAT_TYPE_ONE_TIME) {
                repeat.setVisibility(View.INVISIBLE);
            } else {
                repeat.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * A null item gives null; otherwise the item's data is looked up as ItemData, which may also
     * be null.
     */
    static ItemData getData(Item item) {
        if (item == null) return null;
        return item.getData(ItemData.class);
    }

    /**
     * Single listener, replaced by each setDoneChangedCallback call and null until set.
     */
    private DoneChangedCallback mDoneChangedCallback;
    private boolean mDataReady;

    /**
     * Logs only when the build is a debug build and the DEBUG constant is true.
     */
    private static void log(String msg) {
        if (BuildConfig.DEBUG && DEBUG) {
            Log.i(TAG, msg);
        }
    }

    void setDoneChangedCallback(DoneChangedCallback callback) {
        mDoneChangedCallback = callback;
    }
}
