/*
 * Maps a background index to drawable resources: a selector swatch with its selection mark, a
 * background for views and widget RemoteViews, and completion and delayed anchor images. Each
 * setter replaces an index outside its table with 0 instead of failing, so any int can be passed.
 * BgSelBar uses max() to decide how many swatches to build.
 */
package com.velsadex.todo;

import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RemoteViews;

class Bg {
    private static final String TAG = "Bg";
    private static final boolean DEBUG = false;

    /**
     * Tables are parallel: entry i in each belongs to background i. show() checks bounds against
     * RES_BGS alone and then also reads RES_BG_SEL, so both must stay the same length.
     */
    private static final int[] RES_BGS = new int[] {
            R.drawable.xml_bg0,
            R.drawable.xml_bg1,
            R.drawable.xml_bg2,
            R.drawable.xml_bg3,
            R.drawable.xml_bg4,
            R.drawable.xml_bg5,
            R.drawable.xml_bg6
    };

    /**
     * Index 0 gets a different selection mark from the others.
     */
    private static final int[] RES_BG_SEL = new int[] {
            R.drawable.img_bg_sel_w,
            R.drawable.img_bg_sel_b,
            R.drawable.img_bg_sel_b,
            R.drawable.img_bg_sel_b,
            R.drawable.img_bg_sel_b,
            R.drawable.img_bg_sel_b,
            R.drawable.img_bg_sel_b
    };

    private static final int[] RES_BGS_6R = new int[] {
            R.drawable.xml_bg0_6,
            R.drawable.xml_bg1_6,
            R.drawable.xml_bg2_6,
            R.drawable.xml_bg3_6,
            R.drawable.xml_bg4_6,
            R.drawable.xml_bg5_6,
            R.drawable.xml_bg6_6
    };

    /**
     * Entry 0 is the completion image, so bg 0 and any out-of-range value both show it.
     */
    private static final int[] RES_ANCS = new int[] {
            R.drawable.img_detail_anc_complete,
            R.drawable.img_detail_anc1,
            R.drawable.img_detail_anc2,
            R.drawable.img_detail_anc3,
            R.drawable.img_detail_anc4,
            R.drawable.img_detail_anc5,
            R.drawable.img_detail_anc6,
    };

    private static final int[] RES_DELAYED_ANCS = new int[] {
            R.drawable.img_detail_anc_delayed0,
            R.drawable.img_detail_anc_delayed1,
            R.drawable.img_detail_anc_delayed2,
            R.drawable.img_detail_anc_delayed3,
            R.drawable.img_detail_anc_delayed4,
            R.drawable.img_detail_anc_delayed5,
            R.drawable.img_detail_anc_delayed6,
    };

    static int max() {
        return RES_BGS.length;
    }

    /**
     * The background is always set; when not selected the foreground image is cleared with
     * resource 0, e.g. bg 9 is replaced by 0 and shows background 0 without a mark.
     */
    static void show(ImageView selectIv, int bg, boolean isSelected) {
        if (selectIv == null) {
            return;
        }
        if (bg < 0 || bg >= RES_BGS.length) {
            bg = 0;
        }
        int imgRes = RES_BGS[bg];
        int imgSelRes = RES_BG_SEL[bg];
        if (isSelected) {
            selectIv.setImageResource(imgSelRes);
        } else {
            selectIv.setImageResource(0);
        }
        selectIv.setBackgroundResource(imgRes);
    }

    static void setBackground(View view, int bg) {
        if (view == null) {
            return;
        }
        if (bg < 0 || bg >= RES_BGS_6R.length) {
            bg = 0;
        }
        view.setBackgroundResource(RES_BGS_6R[bg]);
    }

    /**
     * views must be non-null, because only the index is checked; id names the image view in the
     * widget layout.
     */
    static void setBackground(RemoteViews views, int id, int bg) {
        if (bg < 0 || bg >= RES_BGS_6R.length) {
            bg = 0;
        }
        views.setImageViewResource(id, RES_BGS_6R[bg]);
    }

    static void setAnc(ImageView compImg, int bg) {
        if (compImg == null) {
            return;
        }
        if (bg < 0 || bg >= RES_ANCS.length) {
            bg = 0;
        }
        compImg.setImageResource(RES_ANCS[bg]);
    }

    static void setDelayedAnc(ImageView delayedAnc, int bg) {
        if (delayedAnc == null) {
            return;
        }
        if (bg < 0 || bg >= RES_DELAYED_ANCS.length) {
            bg = 0;
        }
        delayedAnc.setImageResource(RES_DELAYED_ANCS[bg]);
    }

    private static void log(String s) {
        if (DEBUG) {
            Log.d(TAG, s);
        }
    }
}
