/*
 * A list row for an SListView that draws one of four row kinds: a plan card, a header for the
 * finished list, a divider line or an empty bottom row. getLayoutResMap tells the list which
 * layout each ViewType inflates, and setupView binds that inflated view. Header and card taps, and
 * the card's opened state, go to the single EventHandler. For a card, drag offsets reported by the
 * PlanCardView fade in and slide the option-button layer. The card is kept in mPcv, so
 * closeOptBtns only acts once a card has been bound.
 */
package com.velsadex.todo;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.velsadex.slib.utils.SScreen;
import com.velsadex.slib.widget.STextView;
import com.velsadex.slib.widget.listview.SListViewItem;

/**
 * Which constructor or factory built the item decides its ViewType, and setupView tells the kinds
 * apart only by whether mPlan is null.
 */
class PlanItem extends SListViewItem {
    private static final String TAG = "PlanItem";
    private static final boolean DEBUG = false;

    /**
     * These ViewType values are the keys of getLayoutResMap, so each kind needs a matching entry
     * there.
     */
    private final static int ITEM_TYPE_NORMAL = 1;
    private final static int ITEM_TYPE_HEADER = 2;
    private final static int ITEM_TYPE_LINE = 3;
    private final static int ITEM_TYPE_EMPTY = 4;

    /**
     * Swipe sizes in dp, turned into pixels in setupView to set how far the card opens and where
     * it toggles.
     */
    private static final float MARGIN_DP = 24f;
    private static final float BUTTON_WIDTH_DP = 59f;
    private static final float FOLD_WIDTH_DP = 7f;

    /**
     * onClick is sent by both header and card rows; onOptBtnsShown is sent only by cards when
     * their open state changes.
     */
    interface EventHandler {
        void onOptBtnsShown(PlanItem item, View view, boolean shown);
        void onClick(PlanItem item, View view);
    }

    /**
     * mNum is set only by the header constructor, and isHeader needs it above zero.
     */
    private int mNum;
    private QPlan mPlan;
    /**
     * mPlanFinished dims the card, shows the done mark and crosses out the title; mListOpened
     * picks the header arrow.
     */
    private boolean mPlanFinished, mListOpened;
    /**
     * Shown only for archived plans, where it takes the place of the clock text.
     */
    private final int mCompleteCount;
    /**
     * Null until setupView binds a card layout, and it stays null for header, line and empty rows.
     */
    private PlanCardView mPcv;
    private EventHandler mEventHandler;

    /**
     * Card row; the plan is stored as given, so a later setPlan copies into this same object.
     */
    PlanItem(QPlan plan, boolean planFinished, int completeCount) {
        super();
        ViewType = ITEM_TYPE_NORMAL;
        mPlan = plan;
        mPlanFinished = planFinished;
        mCompleteCount = completeCount;
    }

    /**
     * Header row; with num 0 it is neither a header nor a unit.
     */
    PlanItem(int num, boolean listOpened) {
        super();
        ViewType = ITEM_TYPE_HEADER;
        mPlan = null;
        mPlanFinished = false;
        mCompleteCount = 0;
        mNum = num;
        mListOpened = listOpened;
    }

    /**
     * Base for line and bottom rows: mNum stays 0 and mPlan null, so isHeader and isUnit both
     * return false.
     */
    private PlanItem() {
        mPlan = null;
        mPlanFinished = false;
        mCompleteCount = 0;
    }

    static PlanItem newLineItem() {
        PlanItem item = new PlanItem();
        item.ViewType = ITEM_TYPE_LINE;
        return item;
    }

    static PlanItem newBottomItem() {
        PlanItem item = new PlanItem();
        item.ViewType = ITEM_TYPE_EMPTY;
        return item;
    }

    /**
     * Builds a new map on each call.
     */
    static SparseIntArray getLayoutResMap() {
        SparseIntArray map = new SparseIntArray();
        map.put(ITEM_TYPE_NORMAL, R.layout.item_plan_unit);
        map.put(ITEM_TYPE_HEADER, R.layout.item_plan_header);
        map.put(ITEM_TYPE_LINE, R.layout.item_plan_line);
        map.put(ITEM_TYPE_EMPTY, R.layout.item_general_empty);
        return map;
    }

    @Override
    protected void setupView(View view) {
        if (view == null)
            return;

        View primaryItemView = view.findViewById(R.id.item_lay_item);

        // A null plan covers header, line and empty rows; views a layout lacks come back null and
        // are skipped.
        if (mPlan == null) {
            if (primaryItemView != null) {
                primaryItemView.setOnClickListener((v) -> {
                    if (mEventHandler != null) {
                        mEventHandler.onClick(this, view);
                    }
                });
            }
            TextView tvNum = view.findViewById(R.id.item_tv_num);
            if (tvNum != null) {
                // With mNum 5 the label reads the finished-list string followed by " (5)".
                tvNum.setText(view.getContext().getString(R.string.finished_list_label) + " (" + mNum + ")");
            }
            ImageView ivMore = view.findViewById(R.id.item_iv_more);
            if (ivMore != null) {
                if (mListOpened) {
                    ivMore.setImageResource(R.drawable.img_pull_up);
                }else {
                    ivMore.setImageResource(R.drawable.img_pull_down);
                }
            }
            return;
        }

        // The card layout's item_lay_item must be a PlanCardView or this cast throws
        // ClassCastException.
        mPcv = (PlanCardView) primaryItemView;
        if (mPcv != null) {
            int bg;
            // Finished or archived cards pass 0 instead of the plan's own bg value.
            if (mPlanFinished || mPlan.archived) {
                bg = 0;
            } else {
                bg = mPlan.bg;
            }
            Bg.setBackground(mPcv, bg);

            View optLayItem0 = view.findViewById(R.id.item_lay_opt_btns);
            if (optLayItem0 != null) {
                // The button layer starts invisible and only appears as onMoving raises its alpha.
                optLayItem0.setAlpha(0f);
            }

            // Archived plans get two buttons and the rest get three, which sets the maximum drag
            // distance.
            int btnCount = 3;
            if (mPlan.archived) {
                btnCount = 2;
            }
            // Toggle point is 59 + 7 = 66 dp; max offset is 59*3 + 7 - 24 = 160 dp for three
            // buttons, or 59*2 + 7 - 24 = 101 dp for archived plans.
            float togglePosition = SScreen.dpToPx(BUTTON_WIDTH_DP + FOLD_WIDTH_DP);
            mPcv.setOffsetToToggle(togglePosition);
            float maxOffset = SScreen.dpToPx(BUTTON_WIDTH_DP * btnCount + FOLD_WIDTH_DP - MARGIN_DP);
            mPcv.setMaxOffset(maxOffset);
            // A new handler on each bind, holding this bind's view and button layer.
            mPcv.setEventHandler(new PlanCardView.EventHandler() {
                @Override
                public void onOpenedChanged(boolean opened) {
                    if (mEventHandler != null) {
                        mEventHandler.onOptBtnsShown(PlanItem.this, view, opened);
                    }
                }

                @Override
                public void onMoving(float offset, boolean rtl) {
                    if (optLayItem0 != null) {
                        // buttons fade in over the first part of the drag
                        float alpha = 1f;
                        // padding is negative, so alpha rises linearly over the first 40 dp of
                        // offset and then stays 1. For example, a left-to-right card at -20 dp gets
                        // alpha 0.5.
                        float padding = SScreen.dpToPx(-40f);
                        // Mirror of the left-to-right case: a right-to-left card at +20 dp gets
                        // alpha 0.5, and at 0 or below the buttons are hidden.
                        if (rtl) {
                            if (offset <= 0) {
                                alpha = 0;
                            } else if (offset < -padding) {
                                alpha = offset / -padding;
                            }
                        } else {
                            if (offset >= 0) {
                                alpha = 0;
                            } else if (offset > padding) {
                                alpha = offset / padding;
                            }
                        }

                        // Buttons trail the card by maxOffset. A left-to-right card dragged to
                        // -maxOffset gives translation 0.
                        float translationX;
                        if (rtl) {
                            translationX = -maxOffset + offset;
                        }else {
                            translationX = maxOffset + offset;
                        }

                        optLayItem0.setAlpha(alpha);
                        optLayItem0.setTranslationX(translationX);
                    }
                }

                @Override
                public void onClicked(boolean rightSide) {
                    // A tap on the card's right side calls open() instead of forwarding a click;
                    // elsewhere the card reports onClick.
                    if (rightSide) {
                        mPcv.open();
                    }else if (mEventHandler != null){
                        mEventHandler.onClick(PlanItem.this, view);
                    }
                }
            });
        }

        ImageView ivOptBtn1 = view.findViewById(R.id.item_iv_opt_btn1);
        ImageView ivOptBtn2 = view.findViewById(R.id.item_iv_opt_btn2);
        // Archived: the first button has no icon and the second-button background, and the second
        // shows resume. Otherwise the buttons show archive and edit.
        if (ivOptBtn1 != null && ivOptBtn2 != null) {
            if (mPlan.archived) {
                ivOptBtn1.setImageResource(0);
                ivOptBtn1.setBackgroundColor(ContextCompat.getColor(view.getContext(), R.color.colorOptBtn2Bg));
                ivOptBtn2.setImageResource(R.drawable.img_opt_resume);
            }else {
                ivOptBtn1.setImageResource(R.drawable.img_opt_archive);
                ivOptBtn1.setBackgroundColor(ContextCompat.getColor(view.getContext(), R.color.colorOptBtn1Bg));
                ivOptBtn2.setImageResource(R.drawable.img_opt_edit);
            }
        }

        // Used without a null check, so every card layout must contain item_iv_done.
        View ivDone = view.findViewById(R.id.item_iv_done);
        if (mPlanFinished) {
            ivDone.setVisibility(View.VISIBLE);
        }else {
            ivDone.setVisibility(View.GONE);
        }

        STextView tvTitle = view.findViewById(R.id.item_stv_title);
        TextView tvTime = view.findViewById(R.id.item_tv_time);
        TextView tvCategory = view.findViewById(R.id.item_tv_category);
        TextView tvNote = view.findViewById(R.id.item_tv_note);
        TextView tvRepeat = view.findViewById(R.id.item_tv_repeat);
        // If any text view is missing the method stops here, after background, buttons and done
        // mark are already set.
        if (tvTitle == null || tvTime == null || tvCategory == null || tvNote == null || tvRepeat == null) {
            return;
        }

        int mainTextColor, tagTextColor, descTextColor;
        int categorySolidRes;
        // Active plans with bg 0 use the default text colours and other active plans use the
        // normal ones; finished or archived plans use dim colours and the dim tag background.
        if (!mPlan.archived && !mPlanFinished) {
            categorySolidRes = R.drawable.xml_tag_bg;
            if (mPlan.bg == 0) {
                mainTextColor = ContextCompat.getColor(view.getContext(), R.color.colorItemMainDefText);
                tagTextColor = ContextCompat.getColor(view.getContext(), R.color.colorItemTagDefText);
                descTextColor = ContextCompat.getColor(view.getContext(), R.color.colorItemDescDefText);
            }else {
                mainTextColor = ContextCompat.getColor(view.getContext(), R.color.colorItemMainText);
                tagTextColor = ContextCompat.getColor(view.getContext(), R.color.colorItemTagText);
                descTextColor = ContextCompat.getColor(view.getContext(), R.color.colorItemDescText);
            }
        }else {
            mainTextColor = ContextCompat.getColor(view.getContext(), R.color.colorItemMainDimText);
            tagTextColor = ContextCompat.getColor(view.getContext(), R.color.colorItemTagDimText);
            descTextColor = ContextCompat.getColor(view.getContext(), R.color.colorItemDescDimText);
            categorySolidRes = R.drawable.xml_tag_bg_dim;
        }

        tvTitle.setTextColor(mainTextColor);
        tvTitle.setText(mPlan.title);
        tvTitle.setCrossOutLine(mPlanFinished);

        tvTime.setTextColor(mainTextColor);
        // Archived plans show the completion count text in the time field instead of the clock.
        if (mPlan.archived) {
            tvTime.setText(QPlan.getComplInfoString(view.getContext(), mCompleteCount));
        }else {
            tvTime.setText(mPlan.getClockString(view.getContext()));
        }

        tvCategory.setTextColor(tagTextColor);
        tvCategory.setBackgroundResource(categorySolidRes);
        String category = mPlan.category.getName();
        // An empty category name is shown as the default label.
        if (category.isEmpty()) {
            category = view.getContext().getString(R.string.slib_default);
        }
        tvCategory.setText(category);

        tvNote.setTextColor(descTextColor);
        tvNote.setText(mPlan.note);

        tvRepeat.setTextColor(mainTextColor);
        // One-time plans list their dates; repeating plans describe the repeat.
        if (mPlan.repeat == QPlan.REPEAT_TYPE_ONE_TIME) {
            tvRepeat.setText(mPlan.getDatesString(view.getContext()));
        }else {
            tvRepeat.setText(mPlan.getRepeatString(view.getContext()));
        }
    }

    void setEventHandler(EventHandler eventHandler) {
        mEventHandler = eventHandler;
    }

    boolean isHeader() {
        return (mPlan == null && mNum > 0);
    }

    boolean isUnit() {
        return (mPlan != null);
    }

    void setListOpened(boolean isListOpened) {
        mListOpened = isListOpened;
    }

    QPlan getPlan() {
        return mPlan;
    }

    /**
     * The first call copies into a new QPlan; later calls copy into the existing object, so
     * getPlan keeps returning the same instance.
     */
    void setPlan(QPlan plan) {
        if (mPlan == null) {
            mPlan = new QPlan(plan);
        }else {
            mPlan.copy(plan);
        }
    }

    /**
     * Does nothing until a card has been bound.
     */
    void closeOptBtns() {
        if (mPcv != null) {
            mPcv.close();
        }
    }

    private static void log(String log) {}
}
