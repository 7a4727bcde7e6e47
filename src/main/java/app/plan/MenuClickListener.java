/*
 * Handles taps on the MePage menu entries, with one listener instance per entry chosen by mode.
 * Each branch reads the page's host as a MainActivity and does nothing when the page has no host.
 * Otherwise it opens the screen or action for that entry: statistics, archived plans, categories,
 * sharing, the market page, the author's works, terms of use or the FAQ. Any other mode shows the
 * donate dialog.
 */
package app.plan;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.velsadex.slib.activity.SAuthorsWorksActivity;
import com.velsadex.slib.activity.STermsOfUseActivity;
import com.velsadex.slib.android.SShare;
import com.velsadex.slib.dialog.SDonateDlg;
import com.velsadex.slib.info.SConfigsBase;
import com.velsadex.slib.login.SimpleCallbackHandler;
import com.velsadex.slib.platform.SFaq;
import com.velsadex.slib.utils.SNet;
import com.velsadex.todo.ArchivedPlanActivity;
import com.velsadex.todo.CategoryActivity;
import com.velsadex.todo.MainActivity;
import com.velsadex.todo.R;
import com.velsadex.todo.StatActivity;

public final class MenuClickListener implements View.OnClickListener {
    /**
     * Values 0 to 7 pick fixed entries; any other value falls to the donate dialog in the default
     * branch.
     */
    public final int mode;
    public final MePage fragment;

    @Override
    public final void onClick(View view) {
        switch (this.mode) {
            case 0: {
                MePage page = this.fragment;
                // Fragment.getHost returns null while the page is not attached, so every branch
                // checks it before use.
                MainActivity host = (MainActivity) page.getHost();
                if (host != null) {
                    StatActivity.launch(host);
                }
                return;
            }
            case 1: {
                MePage page = this.fragment;
                MainActivity host = (MainActivity) page.getHost();
                if (host != null) {
                    Intent intent = new Intent(host, ArchivedPlanActivity.class);
                    host.startActivity(intent);
                    // Slide-in animation applied right after the start; case 2 uses the same pair.
                    host.overridePendingTransition(R.anim.anim_activity_in_from_right, R.anim.anim_activity_out_to_left);
                    return;
                }
                return;
            }
            case 2: {
                MePage page = this.fragment;
                MainActivity host = (MainActivity) page.getHost();
                if (host != null) {
                    Intent intent = new Intent(host, CategoryActivity.class);
                    host.startActivity(intent);
                    host.overridePendingTransition(R.anim.anim_activity_in_from_right, R.anim.anim_activity_out_to_left);
                    return;
                }
                return;
            }
            case 3: {
                MePage page = this.fragment;
                // Held as a Context because SShare and getString need nothing more.
                Context host = (MainActivity) page.getHost();
                if (host != null) {
                    SShare sShare = new SShare(host);
                    sShare.share(host.getString(R.string.share_title), host.getString(R.string.share_content));
                    return;
                }
                return;
            }
            case 4: {
                MePage page = this.fragment;
                MainActivity host = (MainActivity) page.getHost();
                if (host != null) {
                    SNet.visitMarketDetail(host);
                    // The scored flag is set as soon as the market page is requested, not on any
                    // result from it.
                    SConfigsBase.setAlreadyScored(true);
                    return;
                }
                return;
            }
            case 5: {
                MePage page = this.fragment;
                MainActivity host = (MainActivity) page.getHost();
                if (host != null) {
                    SAuthorsWorksActivity.startActivity(host);
                    return;
                }
                return;
            }
            case 6: {
                MePage page = this.fragment;
                MainActivity host = (MainActivity) page.getHost();
                if (host != null) {
                    // Started through the page rather than the host, and without the slide
                    // animation the other screens use.
                    page.startActivity(new Intent(host, STermsOfUseActivity.class));
                    return;
                }
                return;
            }
            case 7: {
                MePage page = this.fragment;
                MainActivity host = (MainActivity) page.getHost();
                if (host != null) {
                    SFaq.startActivity(host);
                    return;
                }
                return;
            }
            default: {
                MePage page = this.fragment;
                MainActivity host = (MainActivity) page.getHost();
                if (host != null) {
                    SDonateDlg.showDialog(host, new SimpleCallbackHandler(5));
                    return;
                }
                return;
            }
        }
    }

    /**
     * The page is kept so every tap reads its current host rather than one captured at creation.
     */
    public MenuClickListener(MePage fragment, int mode) {
        this.mode = mode;
        this.fragment = fragment;
    }
}
