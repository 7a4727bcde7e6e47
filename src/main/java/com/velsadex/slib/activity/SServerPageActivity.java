package com.velsadex.slib.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.velsadex.slib.R;

/**
 * A page whose content the maker's server provides (terms of use, the authors' other apps, the
 * FAQ). No server answers in this build, so the page shows its title and its empty-state text.
 */
public abstract class SServerPageActivity extends SActivityBase {

    protected abstract int titleResId();

    protected abstract int emptyTextResId();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        passwordProtectLayResId = R.id.slib_spa_lay_password_protect;
        overrideOpenTransition(R.anim.anim_activity_in_from_right, R.anim.anim_activity_out_to_left);
        setContentView(R.layout.slib_server_page_activity, R.id.slib_spa_main_view);

        ((TextView) findViewById(R.id.slib_spa_tv_title)).setText(titleResId());
        ((TextView) findViewById(R.id.slib_spa_tv_empty)).setText(emptyTextResId());

        setupBackButton(R.id.slib_spa_iv_back);
    }

    @Override
    protected void onPause() {
        super.onPause();
        overrideCloseTransition(R.anim.anim_activity_stay_put, R.anim.anim_activity_out_to_left);
    }
}
