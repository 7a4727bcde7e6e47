package com.velsadex.slib.activity;

import android.content.Intent;

import com.velsadex.slib.R;

/**
 * The authors' other apps, as listed by the maker's server.
 */
public class SAuthorsWorksActivity extends SServerPageActivity {

    public static void startActivity(SActivityBase from) {
        from.startActivity(new Intent(from, SAuthorsWorksActivity.class));
    }

    @Override
    protected int titleResId() {
        return R.string.slib_authors_works;
    }

    @Override
    protected int emptyTextResId() {
        return R.string.slib_svc_authors_works_empty;
    }
}
