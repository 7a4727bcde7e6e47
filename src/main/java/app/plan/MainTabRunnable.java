/*
 * Switches the main screen between four tab pages and then refreshes the toolbar and the tab bar
 * from MainActivity's shared state: selectedTab, currentFragment, needsRefresh and the four page
 * fields. Mode 0 creates any missing page for selectedTab and calls onPause on the previous page.
 * It records the new page as currentFragment and queues both pages on a transaction built from the
 * support fragment manager. It then appends a mode 1 runnable to the transaction's p list before
 * calling f. Mode 1 reads selectedTab to set the title, the top button and the four tab slots. It
 * calls onResume on the current page only when mode 0 reused an existing page.
 */
package app.plan;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.velsadex.slib.core.SFragment;
import com.velsadex.todo.MainActivity;
import com.velsadex.todo.PlanFragment;
import com.velsadex.todo.R;
import com.velsadex.todo.TodoFragment;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;

// Mode 0 switches the visible tab fragment, mode 1 updates the title bar and tab bar afterwards.
public final class MainTabRunnable implements Runnable {
    /**
     * Only 0 runs the tab switch; every other value, not just 1, takes the default branch.
     */
    public final int mode;
    public final MainActivity activity;

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                MainActivity mainActivity = this.activity;
                int[] layoutIds = MainActivity.tabLayoutIds;
                FragmentManager supportFragmentManager = mainActivity.getSupportFragmentManager();
                androidx.fragment.app.a_2 transaction = new androidx.fragment.app.a_2(supportFragmentManager);
                // Cleared here and set only when a page is created below, so mode 1 can tell a new
                // page from a reused one.
                mainActivity.needsRefresh = false;
                BasePage fragment;
                switch (mainActivity.selectedTab) {
                    case 1:
                        // Each page is created once and kept in its activity field, so later
                        // switches to the same tab reuse that instance and pass nothing to c.
                        if (mainActivity.planFragment == null) {
                            mainActivity.needsRefresh = true;
                            mainActivity.planFragment = new PlanFragment();
                            transaction.c(R.id.fragment_container, mainActivity.planFragment, null, 1);
                        }
                        fragment = mainActivity.planFragment;
                        break;
                    case 2:
                        if (mainActivity.pathPage == null) {
                            mainActivity.needsRefresh = true;
                            mainActivity.pathPage = new PathPage();
                            transaction.c(R.id.fragment_container, mainActivity.pathPage, null, 1);
                        }
                        fragment = mainActivity.pathPage;
                        break;
                    case 3:
                        if (mainActivity.mePage == null) {
                            mainActivity.needsRefresh = true;
                            mainActivity.mePage = new MePage();
                            transaction.c(R.id.fragment_container, mainActivity.mePage, null, 1);
                        }
                        fragment = mainActivity.mePage;
                        break;
                    default:
                        if (mainActivity.todoFragment == null) {
                            mainActivity.needsRefresh = true;
                            mainActivity.todoFragment = new TodoFragment();
                            transaction.c(R.id.fragment_container, mainActivity.todoFragment, null, 1);
                        }
                        fragment = mainActivity.todoFragment;
                        break;
                }
                // Null on the first switch, so nothing is paused then; otherwise the outgoing page
                // is paused before it is queued.
                SFragment sFragment = mainActivity.currentFragment;
                if (sFragment != null) {
                    sFragment.onPause();
                    Fragment current = mainActivity.currentFragment;
                    FragmentManager currentManager = current.mFragmentManager;
                    // Throws when the outgoing page belongs to a FragmentManager other than the
                    // transaction's q.
                    if (currentManager != null && currentManager != transaction.q) {
                        throw new IllegalStateException(new StringBuilder("Cannot hide Fragment attached to a different FragmentManager. Fragment ")
                                .append(current.toString()).append(" is already attached to a FragmentManager.")
                                .toString());
                    }
                    transaction.b(new androidx.fragment.app.d1_2(current, 4));
                }
                // Set before the transaction is finished, so the mode 1 runnable queued below
                // reads the new page.
                mainActivity.currentFragment = fragment;
                FragmentManager fragmentManager = fragment.mFragmentManager;
                if (fragmentManager != null && fragmentManager != transaction.q) {
                    throw new IllegalStateException(new StringBuilder("Cannot show Fragment attached to a different FragmentManager. Fragment ")
                            .append(fragment.toString()).append(" is already attached to a FragmentManager.").toString());
                }
                transaction.b(new androidx.fragment.app.d1_2(fragment, 5));
                Runnable mainTabRunnable = new MainTabRunnable(mainActivity, 1);
                // Throws when the g flag is set; otherwise the p list is created on first use and
                // the mode 1 runnable is appended to it.
                if (transaction.g) {
                    throw new IllegalStateException("This transaction is already being added to the back stack");
                }
                if (transaction.p == null) {
                    transaction.p = new ArrayList<>();
                }
                transaction.p.add(mainTabRunnable);
                transaction.f();
                return;
            default:
                MainActivity hostActivity = this.activity;
                String title = "";
                int iconRes;
                int selectedTab = hostActivity.selectedTab;
                // Outside 0..3 the icon stays 0 and the title empty; an empty title leaves the
                // previous text in place.
                if (selectedTab < 0 || selectedTab >= 4) {
                    iconRes = 0;
                } else {
                    iconRes = MainActivity.toolbarIconIds[selectedTab];
                    int titleRes = MainActivity.tabTitleIds[selectedTab];
                    // A title resource of 0 means no title for that tab.
                    if (titleRes != 0) {
                        title = hostActivity.getString(titleRes);
                    }
                }
                if (!title.isEmpty()) {
                    ((TextView) hostActivity.findViewById(R.id.tv_main_title)).setText(title);
                }
                ImageView imageView = (ImageView) hostActivity.findViewById(R.id.sib_main_top_btn);
                imageView.setImageResource(iconRes);
                // The listener is attached only when there is an icon, so with iconRes 0 the
                // button's listener is removed.
                View.OnClickListener toolbarClickListener = iconRes != 0 ? new ToolbarClickListener(hostActivity, 2) : null;
                imageView.setOnClickListener(toolbarClickListener);
                // Each of the four slots gets either the major colour and selected icon or the sub
                // colour and unselected icon; for example, selectedTab 2 highlights slot 2 and
                // dims slots 0, 1 and 3.
                for (int tab = 0; tab < 4; tab++) {
                    int color;
                    int tabIcon;
                    if (hostActivity.selectedTab == tab) {
                        color = ContextCompat.getColor(hostActivity, R.color.colorTabMajorText);
                        tabIcon = MainActivity.tabIconsSelected[tab];
                    } else {
                        color = ContextCompat.getColor(hostActivity, R.color.colorTabSubText);
                        tabIcon = MainActivity.tabIconsUnselected[tab];
                    }
                    ((ImageView) hostActivity.findViewById(MainActivity.tabIconIds[tab])).setImageResource(tabIcon);
                    ((TextView) hostActivity.findViewById(MainActivity.tabTextIds[tab])).setTextColor(color);
                }
                // A page created in this switch has needsRefresh true, so onResume is called here
                // only for a reused page.
                if (!hostActivity.needsRefresh) {
                    hostActivity.currentFragment.onResume();
                }
                return;
        }
    }

    public MainTabRunnable(MainActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }
}
