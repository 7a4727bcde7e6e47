package com.velsadex.slib.widget;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.velsadex.slib.R;
import com.velsadex.slib.activity.SActivityBase;
import com.velsadex.slib.utils.SScreen;

/**
 * A prompt over the whole screen: a dimming mask with a card holding a title, an optional message
 * and OK / Cancel buttons. open() adds it on top of the activity's content view and closing
 * removes it again. OK closes with 1; Cancel, a tap on the mask or close() close with 0.
 */
public class SPromptWindow extends FrameLayout {
    private static final float ELEVATION_DP = 64f;

    private final SActivityBase mActivity;
    private final TextView mTvTitle;
    private final TextView mTvMessage;
    private final TextView mStbOk;
    private final TextView mStbCancel;
    private SOnWindowClosed mOnWindowClosed;

    public SPromptWindow(SActivityBase activity) {
        super(activity);
        mActivity = activity;
        LayoutInflater.from(activity).inflate(R.layout.slib_prompt_window_body, this, true);
        setBackgroundColor(ContextCompat.getColor(activity, R.color.slib_wv_mask));
        // Stays above views that have their own elevation; the mask casts no shadow.
        setElevation(SScreen.dpToPx(ELEVATION_DP));
        setOutlineProvider(null);

        mTvTitle = findViewById(R.id.slib_prw_tv_title);
        mTvMessage = findViewById(R.id.slib_prw_tv_message);
        mStbOk = findViewById(R.id.slib_prw_stb_ok);
        mStbCancel = findViewById(R.id.slib_prw_stb_cancel);

        setOnClickListener(new PromptClickListener(this, 2));
        // Taps on the card itself do not reach the mask.
        findViewById(R.id.slib_prw_lay_body).setOnClickListener(v -> {});
        mStbOk.setOnClickListener(new PromptClickListener(this, 0));
        mStbCancel.setOnClickListener(new PromptClickListener(this, 1));
    }

    /**
     * Sets the button texts. A flag of 0 hides that button; any other value shows it.
     */
    public void setupButtons(String okText, int okFlag, String cancelText, int cancelFlag) {
        mStbOk.setText(okText);
        mStbOk.setVisibility(okFlag != 0 ? VISIBLE : GONE);
        mStbCancel.setText(cancelText);
        mStbCancel.setVisibility(cancelFlag != 0 ? VISIBLE : GONE);
    }

    public void setOnWindowClosed(SOnWindowClosed onWindowClosed) {
        mOnWindowClosed = onWindowClosed;
    }

    /**
     * Shows the prompt. type 0 is the plain prompt, the only kind there is. A null message hides
     * the message line.
     */
    public void open(int type, String title, String message) {
        mTvTitle.setText(title);
        if (message == null) {
            mTvMessage.setVisibility(GONE);
        } else {
            mTvMessage.setText(message);
            mTvMessage.setVisibility(VISIBLE);
        }
        if (getParent() == null) {
            ViewGroup content = mActivity.findViewById(android.R.id.content);
            content.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    public boolean isShowing() {
        return getParent() != null;
    }

    public void close() {
        closeWith(0);
    }

    private void closeWith(int which) {
        if (!isShowing())
            return;
        ((ViewGroup) getParent()).removeView(this);
        if (mOnWindowClosed != null) {
            mOnWindowClosed.onClosed(which);
        }
    }

    public static void onOkClicked(SPromptWindow window, View view) {
        window.closeWith(1);
    }

    public static void onCancelClicked(SPromptWindow window, View view) {
        window.closeWith(0);
    }

    public static void onMaskClicked(SPromptWindow window, View view) {
        window.closeWith(0);
    }
}
