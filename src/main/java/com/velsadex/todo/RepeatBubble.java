/*
 * A popup bubble for choosing a plan's repeat type and its value. `show(plan, ...)` seeds
 * `mRepeat` and `mRepeatVal`, and `goingToShow` wires the click listeners and then redraws both
 * rows. Every change redraws and then reports (type, value) to the `EventHandler`. The weekly type
 * edits the value as weekday flags through `STimestamp`. The day, month and year types edit it as
 * a count, with 1/2/10 shortcuts and +/- steps.
 */
package com.velsadex.todo;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.velsadex.slib.calendar.STimestamp;
import com.velsadex.slib.utils.SScreen;
import com.velsadex.slib.widget.SBubbleBase;

public class RepeatBubble extends SBubbleBase {
    private final static boolean DEBUG = false;

    /**
     * Called after each user change with the current type and value, not only when the bubble
     * closes.
     */
    public interface EventHandler {
        void onItemClick(int repeat, int val);
    }

    private final static String TAG = "RepeatBubble";

    /**
     * Added in `show`: the negative x shifts the bubble left of the anchor, and y moves it below.
     */
    private static final int GAP_X_IN_DP = -39;
    private final static int GAP_Y_IN_DP = 28;
    /**
     * The index doubles as the repeat type value, because a click stores `i` in `mRepeat` and
     * `updateTypes` highlights the cell where `mRepeat == i`.
     */
    private static final int[] TYPE_LAYS = {
        R.id.lay_rpb_0, R.id.lay_rpb_1, R.id.lay_rpb_2, R.id.lay_rpb_3, R.id.lay_rpb_4,
    };
    private static final int[] TYPE_TVS = {
        R.id.tv_rpb_0, R.id.tv_rpb_1, R.id.tv_rpb_2, R.id.tv_rpb_3, R.id.tv_rpb_4,
    };

    /**
     * Seven cells, whose index is passed as the weekday to the flag toggle and check.
     */
    private static final int[] VAL2_LAYS = {
            R.id.lay_rpb_w0, R.id.lay_rpb_w1, R.id.lay_rpb_w2, R.id.lay_rpb_w3, R.id.lay_rpb_w4,
            R.id.lay_rpb_w5, R.id.lay_rpb_w6,
    };
    private static final int[] VAL2_TVS = {
            R.id.tv_rpb_w0, R.id.tv_rpb_w1, R.id.tv_rpb_w2, R.id.tv_rpb_w3, R.id.tv_rpb_w4,
            R.id.tv_rpb_w5, R.id.tv_rpb_w6,
    };

    private EventHandler mEventHandler;
    /**
     * Not reset when `show` gets a null plan, so the previous selection is shown again.
     */
    private int mRepeat;
    private int mRepeatVal;

    public RepeatBubble(Context context) {
        this(context, null);
    }

    public RepeatBubble(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RepeatBubble(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public RepeatBubble(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected BodyParams getBodyParams() {
        BodyParams p = new BodyParams();
        // Fixed body size of 300 by 100 dp.
        p.width = SScreen.dp2Px(300);
        p.height = SScreen.dp2Px(100);
        return p;
    }

    @Override
    protected int getType() {
        return 0;
    }

    @Override
    protected float parentPaddingHorizontal() {
        return SScreen.dpToPx(10);
    }

    @Override
    protected void goingToShow() {
        // A no-op listener makes the bubble itself clickable, so taps on its background are
        // consumed by it. Listeners are set on every show and replace the earlier ones, and the
        // setup calls must come before the update calls.
        setOnClickListener(view -> {
        });
        setupTypes();
        setupVals();
        updateTypes();
        updateVals();
    }

    private void setupTypes() {
        for (int i = 0; i < TYPE_LAYS.length; i++) {
            final int type = i;
            findViewById(TYPE_LAYS[i]).setOnClickListener(view -> {
                // Re-clicking the current type does nothing. Switching types resets the value to
                // the type's default, so a weekday flag set is never read as a count or the
                // reverse.
                if (mRepeat != type) {
                    mRepeat = type;
                    mRepeatVal = QPlan.getDefRepeatVal(mRepeat);
                    updateTypes();
                    updateVals();
                    if (mEventHandler != null) {
                        mEventHandler.onItemClick(mRepeat, mRepeatVal);
                    }
                }
            });
        }
    }

    private void setupVals() {
        //val for days of week
        for (int i = 0; i < VAL2_LAYS.length; i++) {
            final int day = i;
            findViewById(VAL2_LAYS[i]).setOnClickListener(view -> {
                // Flips one weekday's flag in the value and leaves the other days unchanged.
                mRepeatVal = STimestamp.toggleWeekdayFlag(mRepeatVal, day);
                onRepeatValChanged();
            });
        }
        findViewById(R.id.lay_rpb_v1).setOnClickListener(view -> {
            mRepeatVal = 1;
            onRepeatValChanged();
        });
        findViewById(R.id.lay_rpb_v2).setOnClickListener(view -> {
            mRepeatVal = 2;
            onRepeatValChanged();
        });
        findViewById(R.id.lay_rpb_v10).setOnClickListener(view -> {
            mRepeatVal = 10;
            onRepeatValChanged();
        });
        findViewById(R.id.lay_rpb_add).setOnClickListener(view -> {
            // + stops at `REPEAT_VAL_NUM_MAX`, and − below stops at 1, so counts stay within
            // 1..max.
            if (mRepeatVal < QPlan.REPEAT_VAL_NUM_MAX) {
                mRepeatVal++;
                onRepeatValChanged();
            }
        });
        findViewById(R.id.lay_rpb_sub).setOnClickListener(view -> {
            if (mRepeatVal > 1) {
                mRepeatVal--;
                onRepeatValChanged();
            }
        });
    }

    /**
     * Redraws before notifying, so the handler sees a value the bubble already displays.
     */
    private void onRepeatValChanged() {
        updateVals();
        if (mEventHandler != null) {
            mEventHandler.onItemClick(mRepeat, mRepeatVal);
        }
    }

    /**
     * The selected type gets the major color and item background. The others get the sub color and
     * no background.
     */
    private void updateTypes() {
        for (int i = 0; i < TYPE_LAYS.length; i++) {
            TextView t = findViewById(TYPE_TVS[i]);
            int color;
            int resId;
            if (mRepeat == i) {
                color = ContextCompat.getColor(getContext(), R.color.colorSelMajorText);
                resId = R.drawable.xml_item_bg_d;
            } else {
                color = ContextCompat.getColor(getContext(), R.color.colorSelSubText);
                resId = 0;
            }
            t.setTextColor(color);
            t.setBackgroundResource(resId);
        }
    }

    private void updateVals() {
        View lay134 = findViewById(R.id.lay_rpb_vals134);
        View lay2 = findViewById(R.id.lay_rpb_vals2);
        // Types without a value, such as one-time, hide the count panel as `INVISIBLE` so its
        // space is kept, and hide the weekday row as `GONE`.
        if (mRepeat != QPlan.REPEAT_TYPE_BY_DAY && mRepeat != QPlan.REPEAT_TYPE_BY_WEEK
                && mRepeat != QPlan.REPEAT_TYPE_BY_MONTH && mRepeat != QPlan.REPEAT_TYPE_BY_YEAR) {
            lay134.setVisibility(View.INVISIBLE);
            lay2.setVisibility(View.GONE);
        } else if (mRepeat == QPlan.REPEAT_TYPE_BY_WEEK) {
            lay134.setVisibility(View.GONE);
            lay2.setVisibility(View.VISIBLE);
            for (int i = 0; i < VAL2_TVS.length; i++) {
                TextView t = findViewById(VAL2_TVS[i]);
                boolean sel = STimestamp.chkWeekdayFlag(mRepeatVal, i);
                t.setBackgroundResource(sel ? R.drawable.xml_item_bg_s : R.drawable.xml_item_bg_d);
            }
        } else {
            // Count panel: with value 1, − is hidden and shortcut 1 is highlighted. With value 2,
            // − is visible and shortcut 2 is highlighted. + is hidden once the maximum is reached.
            lay134.setVisibility(View.VISIBLE);
            lay2.setVisibility(View.GONE);
            TextView t = findViewById(R.id.tv_rpb_val);
            t.setText(QPlan.getRepeatString(getContext(), mRepeat, mRepeatVal));
            View add = findViewById(R.id.lay_rpb_add);
            View sub = findViewById(R.id.lay_rpb_sub);
            t = findViewById(R.id.tv_rpb_v1);
            if (mRepeatVal == 1) {
                sub.setVisibility(View.INVISIBLE);
                t.setBackgroundResource(R.drawable.xml_item_bg_s);
            } else {
                sub.setVisibility(View.VISIBLE);
                t.setBackgroundResource(R.drawable.xml_item_bg_d);
            }
            if (mRepeatVal >= QPlan.REPEAT_VAL_NUM_MAX) {
                add.setVisibility(View.INVISIBLE);
            } else {
                add.setVisibility(View.VISIBLE);
            }
            t = findViewById(R.id.tv_rpb_v2);
            t.setBackgroundResource(mRepeatVal == 2 ? R.drawable.xml_item_bg_s : R.drawable.xml_item_bg_d);
            t = findViewById(R.id.tv_rpb_v10);
            t.setBackgroundResource(mRepeatVal == 10 ? R.drawable.xml_item_bg_s : R.drawable.xml_item_bg_d);
        }
    }

    @Override
    protected int getItemLayout() {
        return R.layout.lay_repeat_bubble;
    }

    @Override
    public void show(View v, float x, float y) {
        // Offsets the requested position by the dp gaps, converted to pixels, before the base
        // class places the bubble.
        super.show(v,
                x + SScreen.dpToPx(GAP_X_IN_DP),
                y + SScreen.dpToPx(GAP_Y_IN_DP)
        );
    }

    @Override
    protected void goingToHide() {

    }

    /**
     * A null plan keeps the type and value from the last use.
     */
    public void show(@Nullable QPlan plan, View v, float x, float y) {
        if (plan != null) {
            mRepeat = plan.repeat;
            mRepeatVal = plan.repeatVal;
        }
        show(v, x, y);
    }

    public void setEventHandler(EventHandler handler) {
        mEventHandler = handler;
    }

    private static void log(String msg) {
        if (!DEBUG) {
            return;
        }
        Log.d(TAG, "slflog " + msg);
    }
}
