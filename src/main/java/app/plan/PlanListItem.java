/*
 * List row model that binds one of two row types. With planData set, it fills a swipeable
 * PlanCardView with option buttons, dimmed or normal colors, and title, time, category, note and
 * repeat text. With planData null, it fills a header row showing the finished count and an expand
 * arrow. setupView stores the bound card in planCard, which settleSwipe later animates back to
 * offset 0.
 */
package app.plan;

import android.content.Context;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velsadex.slib.activity.gallery.TaggedClickListener;
import com.velsadex.slib.utils.SDateTime;
import com.velsadex.slib.utils.SScreen;
import com.velsadex.slib.widget.STextView;
import com.velsadex.slib.widget.listview.SListViewItem;
import com.velsadex.todo.PlanCardView;
import com.velsadex.todo.R;

import androidx.core.content.ContextCompat;
import events.ClickHandler;
import util.CardLayoutUtil;

public final class PlanListItem extends SListViewItem {
    public PlanRecord planData;
    public final boolean finished;
    public final int completedDays;
    /**
     * count and expanded are read only on the header path of setupView.
     */
    public int count;
    public boolean expanded;

    public ItemEventListener owner;
    /**
     * Set during setupView; it stays null until a plan row is bound, and settleSwipe then does
     * nothing.
     */
    public PlanCardView planCard;

    public PlanListItem() { planData = null; finished = false; completedDays = 0; }
    public PlanListItem(PlanRecord planData, boolean finished, int completedDays) {
        ViewType = 1;
        this.planData = planData;
        this.finished = finished;
        this.completedDays = completedDays;
    }

    /**
     * Header constructor: ViewType 2, with planData null, which selects the header branch of
     * setupView.
     */
    public PlanListItem(int count) { ViewType = 2; planData = null; finished = false; completedDays = 0;
        this.count = count; expanded = false; }

    /**
     * Maps ViewType to a layout; the constructors in this class set only types 1 and 2.
     */
    public static SparseIntArray getLayoutResMap() {
        SparseIntArray resMap = new SparseIntArray();
        resMap.put(1, R.layout.item_plan_unit);
        resMap.put(2, R.layout.item_plan_header);
        resMap.put(3, R.layout.item_plan_line);
        resMap.put(4, R.layout.item_general_empty);
        return resMap;
    }

    @Override
    public final void setupView(View view) {
        if (view == null)
            return;

        final View itemLayout = view.findViewById(R.id.item_lay_item);
        // A null planData means a header row, whose click listener is built with tag 8.
        if (planData == null) {
            if (itemLayout != null) {
                itemLayout.setOnClickListener(new TaggedClickListener(8, this, view));
            }

            TextView tvNum = view.findViewById(R.id.item_tv_num);
            if (tvNum != null)
                tvNum.setText(view.getContext().getString(R.string.finished_list_label) + " (" + count + ")");

            ImageView ivMore = view.findViewById(R.id.item_iv_more);
            if (ivMore != null)
                ivMore.setImageResource(expanded ? R.drawable.img_pull_up : R.drawable.img_pull_down);
            return;
        }

        // The cast fails if item_lay_item is present but is not a PlanCardView; if the view is
        // missing, planCard is null and the card setup is skipped.
        planCard = (PlanCardView) itemLayout;
        if (planCard != null) {
            // Finished or archived plans use style 0; other plans use their type.
            CardLayoutUtil.applyCardStyle(finished || planData.archived ? 0 : planData.type, planCard);

            final View optLay = view.findViewById(R.id.item_lay_opt_btns);
            if (optLay != null)
                optLay.setAlpha(0.0F);

            // The threshold is 59 dp. An archived plan allows 2 * 59 - 24 = 94 dp of slide, and
            // any other plan allows 3 * 59 - 24 = 153 dp.
            int maxSlide = planData.archived ? 2 : 3;
            float threshold = SScreen.dpToPx(59.0F);
            float maxOffset = SScreen.dpToPx(maxSlide * 59.0F - 24.0F);
            planCard.setOffsetToToggle(threshold);
            planCard.setMaxOffset(maxOffset);
            planCard.setEventHandler(new ClickHandler(this, view, optLay, 18));
        }

        ImageView ivOptBtn1 = view.findViewById(R.id.item_iv_opt_btn1);
        ImageView ivOptBtn2 = view.findViewById(R.id.item_iv_opt_btn2);
        if (ivOptBtn1 != null && ivOptBtn2 != null) {
            // Archived plans show a blank first button on the colorOptBtn2Bg background plus a
            // resume button; other plans show archive and edit.
            if (planData.archived) {
                ivOptBtn1.setImageResource(0);
                ivOptBtn1.setBackgroundColor(ContextCompat.getColor(view.getContext(), R.color.colorOptBtn2Bg));
                ivOptBtn2.setImageResource(R.drawable.img_opt_resume);
            } else {
                ivOptBtn1.setImageResource(R.drawable.img_opt_archive);
                ivOptBtn1.setBackgroundColor(ContextCompat.getColor(view.getContext(), R.color.colorOptBtn1Bg));
                ivOptBtn2.setImageResource(R.drawable.img_opt_edit);
            }
        }

        //data for all states
        View ivDone = view.findViewById(R.id.item_iv_done);
        // item_iv_done is not null-checked, so the layout must contain it.
        if (finished)
            ivDone.setVisibility(View.VISIBLE);
        else
            ivDone.setVisibility(View.GONE);

        STextView stvTitle = view.findViewById(R.id.item_stv_title);
        TextView tvTime = view.findViewById(R.id.item_tv_time);
        TextView tvCategory = view.findViewById(R.id.item_tv_category);
        TextView tvNote = view.findViewById(R.id.item_tv_note);
        TextView tvRepeat = view.findViewById(R.id.item_tv_repeat);
        // If any text view is missing, binding stops once the done icon has been set.
        if (stvTitle == null || tvTime == null || tvCategory == null || tvNote == null || tvRepeat == null)
            return;

        int mainTextColor;
        int descTextColor;
        int tagTextColor;
        int tagShape = R.drawable.xml_tag_bg;
        // Archived or finished plans use dim colors and the dim tag background; otherwise type 0
        // uses the Def colors and other types use the normal ones.
        if (planData.archived || finished) {
            mainTextColor = ContextCompat.getColor(view.getContext(), R.color.colorItemMainDimText);
            descTextColor = ContextCompat.getColor(view.getContext(), R.color.colorItemDescDimText);
            tagTextColor = ContextCompat.getColor(view.getContext(), R.color.colorItemTagDimText);
            tagShape = R.drawable.xml_tag_bg_dim;
        } else {
            if (planData.type == 0) {
                mainTextColor = ContextCompat.getColor(view.getContext(), R.color.colorItemMainDefText);
                descTextColor = ContextCompat.getColor(view.getContext(), R.color.colorItemDescDefText);
                tagTextColor = ContextCompat.getColor(view.getContext(), R.color.colorItemTagDefText);
            } else {
                mainTextColor = ContextCompat.getColor(view.getContext(), R.color.colorItemMainText);
                descTextColor = ContextCompat.getColor(view.getContext(), R.color.colorItemDescText);
                tagTextColor = ContextCompat.getColor(view.getContext(), R.color.colorItemTagText);
            }
        }
        stvTitle.setTextColor(mainTextColor);
        stvTitle.setText(planData.title);
        stvTitle.setCrossOutLine(finished);
        tvTime.setTextColor(mainTextColor);
        if (planData.archived) {
            Context context = view.getContext();
            // Archived plans show days completed, for example the completed string, " 5" and the
            // days string; a count of 0 or less shows unfinished instead.
            if (completedDays <= 0) {
                tvTime.setText(context.getString(R.string.unfinished));
            } else {
                tvTime.setText(context.getString(R.string.completed) + " " + (completedDays)+ context.getString(R.string.days));
            }
        } else {
            // Non-archived plans show a clock time only when the reminder is enabled.
            tvTime.setText(planData.reminderEnabled ? SDateTime.getClockString(view.getContext(), planData.timeMinutes) : "");
        }
        tvCategory.setTextColor(tagTextColor);
        tvCategory.setBackgroundResource(tagShape);
        // planData.category must be non-null here.
        tvCategory.setText(planData.category.getLabel());
        tvNote.setTextColor(descTextColor);
        tvNote.setText(planData.note);
        tvRepeat.setTextColor(mainTextColor);
        int repeatMode = planData.repeatMode;
        // Repeat mode 0 uses the plan's period text; any other mode is described from the mode and
        // the interval.
        if (repeatMode == 0)
            tvRepeat.setText(planData.getPeriodText(view.getContext()));
        else
            tvRepeat.setText(PlanRecord.describeRepeat(view.getContext(), repeatMode, planData.repeatInterval));
    }

    public void settleSwipe() {
        if (planCard == null)
            return;

        float width = planCard.getWidth();
        // A card that has not been laid out has zero width, so the method returns without
        // animating.
        if (width <= 0)
            return;

        float offset = planCard.offset;
        // The duration scales with the fraction of the width the card is offset. Offset 100, width
        // 400 and a swipeAnimeTime of 300 give 75; anything below 30 is raised to 30.
        int animeTime = (int) Math.abs((offset - 0f) / width * planCard.swipeAnimeTime);
        //margin the animation to be seen clearly
        animeTime = animeTime < 30 ? 30 : animeTime;
        planCard.animateTo(0f, animeTime);
    }
}
