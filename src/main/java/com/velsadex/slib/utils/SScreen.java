package com.velsadex.slib.utils;

import android.app.Activity;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.View;

import androidx.core.view.WindowInsetsControllerCompat;

import java.util.Locale;

/**
 * Screen helpers. The size and direction helpers need no Context (the display density comes from
 * the system resources), so they also work in static initialisers.
 */
public class SScreen {

    public static float dpToPx(float dp) {
        return dp * Resources.getSystem().getDisplayMetrics().density;
    }

    public static int dp2Px(float dp) {
        return Math.round(dpToPx(dp));
    }

    /**
     * The layout direction of the current locale.
     */
    public static boolean isRTL() {
        return TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL;
    }

    /**
     * lightTheme true gives a light status bar (dark icons), false gives light icons.
     */
    public static void setStatusBarLightTheme(Activity activity, boolean lightTheme) {
        View decor = activity.getWindow().getDecorView();
        new WindowInsetsControllerCompat(activity.getWindow(), decor).setAppearanceLightStatusBars(lightTheme);
    }
}
