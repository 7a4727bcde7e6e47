package com.velsadex.slib.platform;

import android.app.Activity;
import android.content.Intent;

import com.velsadex.slib.R;
import com.velsadex.slib.activity.SServerPageActivity;

/**
 * The questions and answers that the maker's server publishes for the app.
 */
public class SFaq extends SServerPageActivity {

    public static void startActivity(Activity from) {
        from.startActivity(new Intent(from, SFaq.class));
    }

    @Override
    protected int titleResId() {
        return R.string.slib_faq;
    }

    @Override
    protected int emptyTextResId() {
        return R.string.slib_svc_faq_empty;
    }
}
