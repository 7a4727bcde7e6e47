/*
 * Shows a full-screen palette popup over an owner view for editing a set of colors in place.
 * open() builds the popup, wires the close, replace and color-change listeners, and paints two
 * swatches: the destination one from the color bar's selection and the source one from the palette
 * view. The static helpers take the window as their first argument and act on its state. close()
 * ends the session and notifies the registered callback once per open.
 */
package com.velsadex.slib.widget.palettewindow;

import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velsadex.slib.R;
import com.velsadex.slib.widget.SColorBar;
import com.velsadex.slib.widget.SOnWindowClosed;

import r4.PaletteClickListener;
import r4.PaletteColorListener;

import w.b_2;

public class SPaletteWindow {
    private static final String TAG = "SPaletteWindow";
    private static final boolean DEBUG = false;

    private RelativeLayout mLayWindow;

    private final View mOwner;
    private PopupWindow mPopupWindow;

    /**
     * The caller's array is kept without a copy; applyReplaceColor writes into it, so both the
     * caller and getColorSet see the edits.
     */
    private final int[] mColorSet;
    private SColorBar mColorBar;
    /**
     * Color picked in the palette view; it is shown in the source swatch and written into the set
     * on replace.
     */
    private int mSrcColor;

    /**
     * True between a successful open() and the next close(), so neither call repeats its work.
     */
    private boolean mOpened;

    private static void log(String log) {
    }

    public SPaletteWindow(View owner, int[] colorSet) {
        mOwner = owner;
        mColorSet = colorSet;

        mOpened = false;
    }

    public void setOnWindowClosed(SOnWindowClosed onWindowClosed) {
        mOnWindowClosed = onWindowClosed;
    }

    private SOnWindowClosed mOnWindowClosed;

    public void open() {
        // A second open() while the window is shown, or a missing owner or color set, does
        // nothing.
        if (mOwner == null || mColorSet == null || mOpened) {
            return;
        }

        mLayWindow = (RelativeLayout) View.inflate(mOwner.getContext(), R.layout.slib_lay_palette_window, null);
        // Focusable popup filling the screen, so it receives key events such as back.
        mPopupWindow = new PopupWindow(mLayWindow, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        // The popup dismisses itself on back; close() then keeps the state and the callback in step.
        mPopupWindow.setOnDismissListener(this::close);
        mPopupWindow.showAtLocation(mOwner, Gravity.BOTTOM, 0, 0);
        mOpened = true;
        mLayWindow.findViewById(R.id.slib_pw_sib_close).setOnClickListener(new PaletteClickListener(this, 0));
        // Consumes only the back key; every other key passes on.
        mLayWindow.setOnKeyListener((v, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                close();
                return true;
            }
            return false;
        });

        mColorBar = mLayWindow.findViewById(R.id.slib_pw_scb_color_bar);
        mColorBar.setColors(mColorSet);
        // Starts on the last color of the set; an empty set would pass -1 here.
        mColorBar.setColIndex(mColorSet.length - 1);
        mColorBar.setOnColorChangedListener(new PaletteColorListener(this, 0));

        SPaletteView paletteView = mLayWindow.findViewById(R.id.slib_pw_spv_palette);
        paletteView.setOnColorChangedListener(new PaletteColorListener(this, 1));

        // Must follow the color bar setup above, since the destination swatch reads the bar's
        // current color.
        setupDestColor();
        mSrcColor = paletteView.getColor();
        setupSrcColor(mSrcColor);

        mLayWindow.findViewById(R.id.slib_pw_sib_replace).setOnClickListener(new PaletteClickListener(this, 1));
    }

    public static void refreshDestColor(SPaletteWindow w, int color) {
        w.setupDestColor();
    }

    public static void setSourceColor(SPaletteWindow w, int color) {
        w.mSrcColor = color;
        w.setupSrcColor(color);
    }

    public static void applyReplaceColor(SPaletteWindow w, View v) {
        // Overwrites the selected slot with the source color, then pushes the changed array back
        // to the bar and repaints the destination swatch; for example, with index 2 selected in a
        // three-color set, the third entry becomes the picked color.
        w.mColorSet[w.mColorBar.getIndex()] = w.mSrcColor;
        w.mColorBar.setColors(w.mColorSet);
        w.setupDestColor();
    }

    public static void closeWindow(SPaletteWindow w, View v) {
        w.close();
    }

    public void close() {
        if (mOpened) {
            // Cleared before the dismissal, whose listener comes back here, and before the
            // callback runs, so calling open() from the callback can show the window again.
            mOpened = false;
            if (mPopupWindow != null) {
                mPopupWindow.dismiss();
            }
            if (mOnWindowClosed != null) {
                mOnWindowClosed.onClosed(0);
            }
        }
    }

    public int[] getColorSet() {
        return mColorSet;
    }

    private void setupDestColor() {
        RelativeLayout dcl = mLayWindow.findViewById(R.id.slib_pw_lay_color_d);
        GradientDrawable gd = (GradientDrawable) b_2.b(dcl.getContext(), R.drawable.xml_pw_dest_color_bg);
        if (gd != null) {
            gd.setColor(mColorBar.getColor());
        }
        dcl.setBackground(gd);

        // Drops the alpha byte and prints six hex digits: 0xFF12AB34 becomes "#12AB34", and
        // 0xFF000005 becomes "#000005".
        String colorStr = String.format("#%06X", mColorBar.getColor() & 0xFFFFFF);
        TextView tvColor = mLayWindow.findViewById(R.id.slib_pw_tv_color_d);
        tvColor.setText(colorStr);
    }

    /**
     * Same steps as setupDestColor, but for the source swatch, and it uses the given color rather
     * than the bar's.
     */
    private void setupSrcColor(int color) {
        RelativeLayout dcl = mLayWindow.findViewById(R.id.slib_pw_lay_color_s);
        GradientDrawable gd = (GradientDrawable) b_2.b(dcl.getContext(), R.drawable.xml_pw_src_color_bg);
        if (gd != null) {
            gd.setColor(color);
        }
        dcl.setBackground(gd);

        String colorStr = String.format("#%06X", color & 0xFFFFFF);
        TextView tvColor = mLayWindow.findViewById(R.id.slib_pw_tv_color_s);
        tvColor.setText(colorStr);
    }
}
