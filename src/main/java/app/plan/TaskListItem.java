package app.plan;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velsadex.slib.login.MultiTargetClickListener;
import com.velsadex.slib.utils.SDateTime;
import com.velsadex.slib.widget.STextView;
import com.velsadex.slib.widget.listview.SListViewItem;
import com.velsadex.todo.R;
import androidx.core.content.ContextCompat;
import ui.CardLayoutUtil;

public final class TaskListItem extends SListViewItem {
    public final ScheduleEntry item;
    /**
     * Each row has its own controller, and its state is kept across binds once it has been
     * computed.
     */
    public final TaskCheckBoxController checkBox = new TaskCheckBoxController();
    public androidx.fragment.app.l_2 fragment;

    public TaskListItem(ScheduleEntry item) {
        ViewType = 1;
        this.item = item;
    }

    public TaskListItem() {
        ViewType = 2;
        item = null;
    }

    @Override
    public void setupView(View view) {
        if (view == null)
            return;

        bindView(view);
    }

    public final void bindView(View view) {
        // Type 2 rows and entries without a plan are left unbound.
        if (item == null || item.plan == null)
            return;

        ImageView ivCheck = view.findViewById(R.id.item_iv_done);
        checkBox.bind(ivCheck, this.item, new androidx.fragment.app.m0_2(this, view));

        View vBgIn = view.findViewById(R.id.item_v_bg_in);
        View vBgOut = view.findViewById(R.id.item_v_bg_out);
        // Each lookup is null-checked, so a layout that lacks some views still binds the others.
        if (vBgIn != null && vBgOut != null) {
            // The state is computed only while it is still na, so later binds reuse it.
            if (checkBox.state == TaskState.na) checkBox.state = checkBox.computeState();
            boolean delayed = (checkBox.state == TaskState.delayed);
            // The delayed background stays hidden while highlighting, even for a delayed entry.
            if (delayed && !checkBox.isHighlighting()) {
                vBgIn.setVisibility(View.VISIBLE);
                vBgOut.setVisibility(View.VISIBLE);
            } else {
                vBgIn.setVisibility(View.INVISIBLE);
                vBgOut.setVisibility(View.INVISIBLE);
            }
        }

        View layItem = view.findViewById(R.id.item_lay_item);
        if (layItem != null) {
            layItem.setOnClickListener(new MultiTargetClickListener(9, this));
            // A done entry uses card type 0, whatever the plan's type.
            int type = checkBox.isDone() ? 0 : item.plan.type;
            CardLayoutUtil.applyType(type, layItem);
        }

        STextView stvTitle = view.findViewById(R.id.item_stv_title);
        TextView tvTime = view.findViewById(R.id.item_stv_time);
        TextView tvCategory = view.findViewById(R.id.item_tv_category);
        TextView tvNote = view.findViewById(R.id.item_tv_note);
        if (stvTitle != null && tvTime != null && tvCategory != null && tvNote != null) {
            int mainTextColor, descTextColor, tagTextColor;
            int bgRes;
            // There are three colour sets: dim for done, default for plan type 0 and regular for
            // other types; only the done set uses the dim tag background.
            if (checkBox.isDone()) {
                mainTextColor = ContextCompat.getColor(view.getContext(), R.color.colorItemMainDimText);
                descTextColor = ContextCompat.getColor(view.getContext(), R.color.colorItemDescDimText);
                tagTextColor = ContextCompat.getColor(view.getContext(), R.color.colorItemTagDimText);
                bgRes = R.drawable.xml_tag_bg_dim;
            } else {
                if (item.plan.type == 0) {
                    mainTextColor = ContextCompat.getColor(view.getContext(), R.color.colorItemMainDefText);
                    descTextColor = ContextCompat.getColor(view.getContext(), R.color.colorItemDescDefText);
                    tagTextColor = ContextCompat.getColor(view.getContext(), R.color.colorItemTagDefText);
                } else {
                    mainTextColor = ContextCompat.getColor(view.getContext(), R.color.colorItemMainText);
                    descTextColor = ContextCompat.getColor(view.getContext(), R.color.colorItemDescText);
                    tagTextColor = ContextCompat.getColor(view.getContext(), R.color.colorItemTagText);
                }
                bgRes = R.drawable.xml_tag_bg;
            }
            stvTitle.setTextColor(mainTextColor);
            stvTitle.setText(item.plan.title);
            // The title is crossed out when the entry is done or highlighting.
            boolean crossOut = checkBox.isDone() || checkBox.isHighlighting();
            stvTitle.setCrossOutLine(crossOut);
            // Highlighting enlarges the title from 16 to 16 × 1.1 = 17.6.
            float titleSp = checkBox.isHighlighting() ? 16 * 1.1f : 16;
            stvTitle.setTextSize(titleSp);

            tvTime.setTextColor(mainTextColor);
            // Use the plan's own clock when set, otherwise derive it from the entry's time
            Context context = view.getContext();
            String clockString;
            if (item.plan != null && item.plan.clockSet) {
                clockString = SDateTime.getClockString(context, item.plan.clock, false);
            } else if (item.epoch <= 0) {
                clockString = "";
            } else {
                // The entry's epoch is a day number: its time is the start of that day.
                clockString = SDateTime.getClockString(context, SDateTime.getClock(SDateTime.getDayBeginEpoch(item.epoch)), false);
            }
            tvTime.setText(clockString);

            tvCategory.setTextColor(tagTextColor);
            tvCategory.setBackgroundResource(bgRes);
            // plan.category must be non-null here, because getLabel is called on it without a
            // check.
            tvCategory.setText(item.plan.category.getLabel());

            tvNote.setTextColor(descTextColor);
            tvNote.setText(item.plan.note);
        }

        View ivRepeat = view.findViewById(R.id.item_iv_repeat);
        if (ivRepeat != null) {
            // Repeat mode 0 hides the icon but keeps its space, as INVISIBLE does; any other mode
            // shows it.
            if (item.plan.repeatMode == 0) {
                ivRepeat.setVisibility(View.INVISIBLE);
            } else {
                ivRepeat.setVisibility(View.VISIBLE);
            }
        }
    }
}
