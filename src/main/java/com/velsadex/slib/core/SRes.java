package com.velsadex.slib.core;

/**
 * Resources the app hands to the library at startup, so that slib's own screens match the app's
 * look. A value left at 0 means the screen uses its own default.
 */
public class SRes {
    private static SRes sInstance;

    private int mImgBack = 0;

    public static SRes getInstance() {
        if (sInstance == null)
            sInstance = new SRes();
        return sInstance;
    }

    private SRes() {}

    /**
     * The drawable of the back button on slib screens.
     */
    public void regImgBack(int drawableRes) {
        mImgBack = drawableRes;
    }

    public int getImgBack() {
        return mImgBack;
    }
}
