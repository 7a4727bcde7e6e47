/*
 * Renders a swipeable list of plan cards, plus a finished-section header row and a separator line
 * row, on top of SListView's typed item layouts. Items are built with the static factories and
 * carry either ItemData or HeaderData, which the update callbacks read back through getData and
 * getHeaderData. The archived flag set by setIsArchivedList decides the empty text, the button
 * count and swipe width, the button icons, the colours and what the time field shows. Card open
 * and close events go out through OptBtnsShownCallback, and notifyCloseOpt closes a card's buttons
 * again.
 */
package com.velsadex.todo;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.velsadex.slib.list.SListView;
import com.velsadex.slib.utils.SScreen;
import com.velsadex.slib.widget.STextView;

public class PlanListView extends SListView {
    private static final boolean DEBUG = false;
    private static final String TAG = "PlanListView";

    /**
     * View type ids registered in init; items with neither type use the default plan unit layout.
     */
    private static final int ITEM_TYPE_HEADER = 1;
    private static final int ITEM_TYPE_LINE = 2;

    /**
     * Swipe geometry in dp: each option button is 59 wide, the card's fold adds 7, and 24 is
     * subtracted from the total travel.
     */
    private static final float BUTTON_WIDTH_DP = 59f;
    private static final float MARGIN_DP = 24f;
    private static final float FOLD_WIDTH_DP = 7f;

    /**
     * Command string passed with an update request to ask the card to fold its buttons away.
     */
    private static final String CMD_CLOSE_OPT = "CMD_CLOSE_OPT";

    /**
     * Receives the list position, the item and the new state each time a card's option buttons
     * open or close.
     */
    interface OptBtnsShownCallback {
        void onOptBtnsShownChanged(int position, Item item, boolean isOpened);
    }

    private boolean mIsArchivedList = false;
    private OptBtnsShownCallback mOptBtnsShownCallback;

    public PlanListView(Context context) {
        this(context, null);
    }

    public PlanListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PlanListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void init() {
        setDefaultItemType(R.layout.item_plan_unit);
        setTailMarginItemType(R.layout.item_general_tail_margin);

        // Only the header type gets an update callback; the line layout is shown as inflated.
        addItemType(ITEM_TYPE_HEADER, R.layout.item_plan_header, this::headerItemViewOnUpdate);
        addItemType(ITEM_TYPE_LINE, R.layout.item_plan_line, null);
    }

    @Override
    protected int selectMax() {
        return 0;
    }

    @Override
    protected EmptyUIConfig emptyUIConfig() {
        // Archived lists use the generic no-data text, and the plan list uses its own not-found
        // text.
        String text = mIsArchivedList ? getContext().getString(R.string.slib_no_data) : getContext().getString(R.string.not_found_plan);
        EmptyUIConfig config = new EmptyUIConfig(0, text);
        config.setup(ContextCompat.getColor(getContext(), R.color.colorSubText), 0f);
        return config;
    }

    @Override
    protected void itemViewOnUpdate(View view, Item item, String cmd) {
        log("itemViewOnUpdate");

        QPlan plan = null;
        boolean isDone = false;
        int completeCount = 0;
        // A missing item or data leaves plan null, so the method returns before touching the view.
        ItemData data = getData(item);
        if (data != null) {
            plan = data.plan;
            isDone = data.isDone;
            completeCount = data.completeCount;
        }
        if (view == null || plan == null) return;
        PlanCardView pcv = view.findViewById(R.id.item_lay_item);
        if (pcv != null) {
            // Only active plans in the main list keep their chosen background; done or archived
            // cards get background 0.
            Bg.setBackground(pcv, !isDone && !mIsArchivedList ? plan.bg : 0);
            View btns = view.findViewById(R.id.item_lay_opt_btns);
            if (btns != null) {
                // Buttons start fully transparent and only become visible as onMoving reports a
                // drag.
                btns.setAlpha(0f);
            }
            // The archived list shows two buttons and the main list three, so the maximum swipe is
            // 59*3+7-24 = 160dp in the main list and 59*2+7-24 = 101dp when archived. A drag of
            // 59+7 = 66dp is the toggle distance.
            final int BUTTON_COUNT = mIsArchivedList ? 2 : 3;
            pcv.setOffsetToToggle(SScreen.dpToPx(BUTTON_WIDTH_DP + FOLD_WIDTH_DP));
            final float maxOffset = SScreen.dpToPx(BUTTON_WIDTH_DP * BUTTON_COUNT + FOLD_WIDTH_DP - MARGIN_DP);
            pcv.setMaxOffset(maxOffset);
            pcv.setEventHandler(new PlanCardView.EventHandler() {
                @Override
                public void onOpenedChanged(boolean isOpened) {
                    if (mOptBtnsShownCallback != null) {
                        // The position is looked up when the event fires rather than captured at
                        // bind time, and a negative result skips the callback.
                        int pos = getPosition(item);
                        if (pos >= 0) {
                            mOptBtnsShownCallback.onOptBtnsShownChanged(pos, item, isOpened);
                        }
                    }
                }

                @Override
                public void onMoving(float moved, boolean isRtl) {
                    if (btns == null) return;

                    // Fade the option buttons over the first 40dp of the drag and slide them along with the card
                    float alpha = 1f;
                    // Left to right, a drag of -20dp lies between -40dp and 0, so alpha is -20/-40
                    // = 0.5; any drag at 0 or beyond leaves alpha 0.
                    float toOffset = SScreen.dpToPx(-40f);
                    float offset = 0f;
                    if (isRtl) {
                        if (moved <= 0) alpha = 0f;
                        else if (moved > -toOffset) alpha = moved / -toOffset;
                        // The translation follows the drag one to one, shifted by maxOffset in the
                        // direction set by the layout direction.
                        offset = -maxOffset + moved;
                    } else {
                        if (moved >= 0) alpha = 0;
                        else if (moved > toOffset) alpha = moved / toOffset;
                        // At moved = -maxOffset the translation is 0, so the buttons sit in place
                        // exactly when the card is fully open.
                        offset = maxOffset + moved;
                    }
                    btns.setAlpha(alpha);
                    btns.setTranslationX(offset);
                }

                @Override
                public void onClicked(boolean rightSide) {
                    // A tap on the card's right side reveals the buttons instead of counting as an
                    // item click.
                    if (rightSide) {
                        pcv.open();
                    } else {
                        performItemOnClick(item);
                    }
                }
            });
            // An update that carries CMD_CLOSE_OPT, sent by notifyCloseOpt, folds this card after
            // its handler has been rebound.
            if (cmdCloseOpt(cmd)) {
                pcv.close();
            }
        }

        ImageView ivBtn1 = view.findViewById(R.id.item_iv_opt_btn1);
        ImageView ivbtn2 = view.findViewById(R.id.item_iv_opt_btn2);
        // In the archived list the first button has no icon, only the second background colour,
        // and the second button shows resume; the main list shows archive and edit.
        if (ivBtn1 != null && ivbtn2 != null) {
            if (mIsArchivedList) {
                ivBtn1.setImageResource(0);
                ivBtn1.setBackgroundColor(ContextCompat.getColor(view.getContext(), R.color.colorOptBtn2Bg));
                ivbtn2.setImageResource(R.drawable.img_opt_resume);
            } else {
                ivBtn1.setImageResource(R.drawable.img_opt_archive);
                ivBtn1.setBackgroundColor(ContextCompat.getColor(view.getContext(), R.color.colorOptBtn1Bg));
                ivbtn2.setImageResource(R.drawable.img_opt_edit);
            }
        }

        View ivDone = view.findViewById(R.id.item_iv_done);
        if (isDone) ivDone.setVisibility(View.VISIBLE);
        else ivDone.setVisibility(View.GONE);

        STextView titleView = view.findViewById(R.id.item_stv_title);
        TextView timeView = view.findViewById(R.id.item_tv_time);
        TextView categoryView = view.findViewById(R.id.item_tv_category);
        TextView noteView = view.findViewById(R.id.item_tv_note);
        TextView repeatView = view.findViewById(R.id.item_tv_repeat);
        if (titleView == null || timeView == null || categoryView == null || noteView == null || repeatView == null) {
            return;
        }

        int mainColor;
        int descColor;
        int tagColor;
        int tagBg;
        // Done or archived plans use dimmed colours. Active plans use the default text colours
        // when the background is 0 and the other set on a coloured card.
        if (mIsArchivedList || isDone) {
            mainColor = ContextCompat.getColor(view.getContext(), R.color.colorItemMainDimText);
            descColor = ContextCompat.getColor(view.getContext(), R.color.colorItemDescDimText);
            tagColor = ContextCompat.getColor(view.getContext(), R.color.colorItemTagDimText);
            tagBg = R.drawable.xml_tag_bg_dim;
        } else {
            if (plan.bg == 0) {
                mainColor = ContextCompat.getColor(view.getContext(), R.color.colorItemMainDefText);
                descColor = ContextCompat.getColor(view.getContext(), R.color.colorItemDescDefText);
                tagColor = ContextCompat.getColor(view.getContext(), R.color.colorItemTagDefText);
                tagBg = R.drawable.xml_tag_bg;
            } else {
                mainColor = ContextCompat.getColor(view.getContext(), R.color.colorItemMainText);
                descColor = ContextCompat.getColor(view.getContext(), R.color.colorItemDescText);
                tagColor = ContextCompat.getColor(view.getContext(), R.color.colorItemTagText);
                tagBg = R.drawable.xml_tag_bg;
            }
        }

        titleView.setTextColor(mainColor);
        titleView.setText(plan.title);
        titleView.setCrossOutLine(isDone);

        timeView.setTextColor(mainColor);
        // Archived rows show a completion summary instead of the reminder clock; newItem stores
        // completeCount 0, which gives the unfinished text.
        if (mIsArchivedList) {
            timeView.setText(QPlan.getComplInfoString(view.getContext(), completeCount));
        } else {
            timeView.setText(plan.getClockString(view.getContext()));
        }

        categoryView.setTextColor(tagColor);
        categoryView.setBackgroundResource(tagBg);
        String categoryName = plan.category.getName();
        // A category with an empty name is shown with the default label.
        if (categoryName.isEmpty()) {
            categoryName = view.getContext().getString(R.string.slib_default);
        }
        categoryView.setText(categoryName);
        noteView.setTextColor(descColor);
        noteView.setText(plan.note);

        repeatView.setTextColor(mainColor);
        // One-time plans show their date or date range, and repeating plans show their repeat
        // rule.
        repeatView.setText(plan.repeat == QPlan.REPEAT_TYPE_ONE_TIME ?
                plan.getDatesString(view.getContext()) : plan.getRepeatString(view.getContext()));
    }

    /**
     * Shows the finished label followed by the count in brackets, for example "(4)" when num is 4,
     * and a pull-up icon while the section is opened or a pull-down icon while it is closed.
     */
    protected void headerItemViewOnUpdate(View view, Item item, String cmd) {
        log("topItemViewOnUpdate");

        int num = 0;
        boolean isOpened = false;
        HeaderData data = getHeaderData(item);
        if (data != null) {
            num = data.num;
            isOpened = data.opened;
        }
        if (view == null) return;
        TextView tvNum = view.findViewById(R.id.item_tv_num);
        if (tvNum != null) {
            tvNum.setText(view.getContext().getString(R.string.finished_list_label) + " (" + num + ")");
        }
        ImageView ivMore = view.findViewById(R.id.item_iv_more);
        if (ivMore != null) {
            if (isOpened) {
                ivMore.setImageResource(R.drawable.img_pull_up);
            } else {
                ivMore.setImageResource(R.drawable.img_pull_down);
            }
        }
    }

    @Override
    protected void tailMarginItemViewOnUpdate(View view, Item item) {
        log("tailMarginItemViewOnUpdate");
    }

    void setIsArchivedList(boolean isArchivedList) {
        mIsArchivedList = isArchivedList;
    }

    void setOptBtnsShownCallback(OptBtnsShownCallback callback) {
        mOptBtnsShownCallback = callback;
    }

    private boolean cmdCloseOpt(String cmd) {
        return cmd != null && cmd.equals(CMD_CLOSE_OPT);
    }

    /**
     * Re-runs the item update at pos with the close command, which folds that card's option
     * buttons.
     */
    void notifyCloseOpt(int pos) {
        notify(pos, CMD_CLOSE_OPT);
    }

    static Item newHeaderItem(int num, boolean opened) {
        HeaderData headerData = new HeaderData(num, opened);
        return new Item(ITEM_TYPE_HEADER, headerData);
    }

    static Item newLineItem() {
        return new Item(ITEM_TYPE_LINE, null);
    }

    /**
     * Plain plan rows carry no explicit type, so they use the default layout, and they start with
     * a complete count of 0.
     */
    static Item newItem(QPlan plan, boolean isDone) {
        ItemData data = new ItemData(plan, isDone, 0);
        return new Item(data);
    }

    /**
     * Per-row state read by itemViewOnUpdate: the plan, whether it is done, and the count that
     * feeds the archived completion text.
     */
    public static class ItemData {
        QPlan plan;
        boolean isDone;
        int completeCount;

        ItemData(QPlan plan, boolean isDone, int completeCount) {
            this.plan = plan;
            this.isDone = isDone;
            this.completeCount = completeCount;
        }
    }

    /**
     * Header row state: the number of finished plans and whether the finished section is expanded.
     */
    static class HeaderData {
        int num;
        boolean opened;

        HeaderData(int num, boolean opened) {
            this.num = num;
            this.opened = opened;
        }
    }

    /**
     * Returns null for a null item, so the callers fall back to their defaults.
     */
    static ItemData getData(Item item) {
        if (item == null) return null;
        return item.getData(ItemData.class);
    }

    static HeaderData getHeaderData(Item item) {
        if (item == null) return null;
        return item.getData(HeaderData.class);
    }

    private static void log(String log) {
    }
}
