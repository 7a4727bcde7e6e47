package com.velsadex.slib.activity;

import com.velsadex.slib.R;

/**
 * The terms of use, published on the maker's server.
 */
public class STermsOfUseActivity extends SServerPageActivity {

    @Override
    protected int titleResId() {
        return R.string.slib_svc_terms_of_use;
    }

    @Override
    protected int emptyTextResId() {
        return R.string.slib_svc_terms_empty;
    }
}
