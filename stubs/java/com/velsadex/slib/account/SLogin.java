package com.velsadex.slib.account;

import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.velsadex.slib.R;
import com.velsadex.slib.core.SFragment;

/**
 * Stand-in for the maker's sign-in service (accounts kept on the maker's server, with the
 * account's settings). The service is not reachable in this build: the header shows "not signed
 * in" with the default avatar, a tap reports sign-in as unavailable, no settings ever arrive and
 * none are sent.
 */
public class SLogin {

    public interface EventHandler {
        /**
         * The account's settings (json) arrived.
         */
        void onParamsUpdated(String params);
    }

    /**
     * Sets up the sign-in header of page, whose layout holds slib_login_lay_header,
     * slib_login_iv_avatar and slib_login_tv_name.
     */
    public static void init(SFragment page, int defaultAvatarRes, EventHandler handler) {
        ImageView avatar = page.findViewById(R.id.slib_login_iv_avatar);
        avatar.setImageResource(defaultAvatarRes);
        page.findViewById(R.id.slib_login_lay_header).setOnClickListener(v ->
                Toast.makeText(v.getContext(), R.string.slib_svc_sign_in_unavailable, Toast.LENGTH_SHORT).show());
        onResume(page);
    }

    public static void onResume(SFragment page) {
        TextView name = page.findViewById(R.id.slib_login_tv_name);
        name.setText(R.string.slib_svc_not_signed_in);
    }

    static void uploadParams(String params) {
    }
}
