/*
 * Lists archived plans for the chosen category and lets the user open a plan's view, restore it
 * from the archive, or delete it after confirming. onCreate and every category change call
 * updatePlans, which queries archived plans asynchronously and rebuilds all list rows. When the
 * list reports a row's option buttons shown, onOptBtnsShownChanged records the row in mCurPos,
 * places the button layout over that row, binds the buttons to that plan, shows a mask and locks
 * scrolling. closeOptBtns unlocks scrolling, hides the mask and asks the list to close the buttons
 * at mCurPos. Restore and delete remove the row by its captured position once the data layer
 * reports completion.
 */
package com.velsadex.todo;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import com.velsadex.slib.activity.SActivityBase;
import com.velsadex.slib.list.SListView;
import com.velsadex.slib.widget.SPromptWindow;

import java.util.ArrayList;

public class ArchivedPlanActivity extends SActivityBase {

    private static final String TAG = "ArchivedPlanActivity";
    private static final boolean DEBUG = false;

    private static final int OPT_RESUME  = 0;
    private static final int OPT_DETAILS = 1;
    private static final int OPT_DELETE  = 2;

    /**
     * Null until the category bar reports a selection; it is passed unchanged to the query and to
     * the bar's update.
     */
    private Category mCategory;
    /**
     * Row whose option buttons are open, or -1 for none; it is reset whenever rows are rebuilt,
     * because old positions no longer match.
     */
    private int mCurPos = -1;
    private SPromptWindow mPromptWindow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        passwordProtectLayResId = R.id.lay_arch_password_protect;
        overrideOpenTransition(R.anim.anim_activity_in_from_right, R.anim.anim_activity_out_to_left);
        setContentView(R.layout.activity_archived_plan, R.id.archived_plan_main_view);
        mPromptWindow = new SPromptWindow(this);

        findViewById(R.id.sib_arch_back).setOnClickListener(v -> finish());

        findViewById(R.id.v_arch_menu_mask).setOnClickListener(v -> closeOptBtns());

        CategoryBar categoryBar = findViewById(R.id.ctb_arch_bar);
        // Open buttons are closed before reloading, since their row position will not survive the
        // new data.
        categoryBar.setEventHandler(category -> {
            mCategory = category;
            closeOptBtns();
            updatePlans();
        });

        mCurPos = -1;
        PlanListView planListView = findViewById(R.id.slv_arch_list);
        planListView.setIsArchivedList(true);
        planListView.setItemClickCallback(this::onItemClick);
        planListView.setOptBtnsShownCallback(this::onOptBtnsShownChanged);
        planListView.setOnBlankClickListener(v -> closeOptBtns());
        // Any change of scroll state closes open buttons, so they never drift away from their row.
        planListView.setScrollStateCallback(scrolling -> closeOptBtns());

        updatePlans();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The bar is refreshed on every resume so it shows mCategory again.
        updateBar();
    }

    @Override
    public void onPause() {
        // Closes the option buttons before leaving, so they are not still open when the screen
        // returns.
        closeOptBtns();
        super.onPause();
        overrideCloseTransition(R.anim.anim_activity_stay_put, R.anim.anim_activity_out_to_left);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back first dismisses an open prompt and consumes the key; only with no prompt does
            // it reach the base handling.
            if (mPromptWindow != null && mPromptWindow.isShowing()) {
                mPromptWindow.close();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    private void updateBar() {
        CategoryBar categoryBar = findViewById(R.id.ctb_arch_bar);
        categoryBar.update(mCategory);
    }

    private void updatePlans() {
        DataController dc = DataController.major(this);
        dc.queryArchivedPlans(mCategory, 0, 0, (plans, subPlCount) -> {
            // A null result leaves the current list unchanged.
            if (plans == null) {
                return;
            }
            mCurPos = -1;
            ArrayList<SListView.Item> items = new ArrayList<>();
            for (QPlan p : plans) {
                if (p == null) {
                    continue;
                }
                int subCount = 0;
                // Without a count map every row gets a sub-plan count of 0; otherwise the count is
                // looked up by plan id.
                if (subPlCount != null) {
                    subCount = subPlCount.get(p.id);
                }
                items.add(new SListView.Item(new PlanListView.ItemData(p, false, subCount)));
            }
            PlanListView planListView = findViewById(R.id.slv_arch_list);
            planListView.setData(items);
        });
    }

    private boolean closeOptBtns() {
        PlanListView planListView = findViewById(R.id.slv_arch_list);
        planListView.setScrollEnabled(true);
        findViewById(R.id.v_arch_menu_mask).setVisibility(View.INVISIBLE);
        // mCurPos may be -1 here when nothing is open.
        planListView.notifyCloseOpt(mCurPos);
        return false;
    }

    private void onItemClick(int pos, SListView.Item item) {
        PlanListView.ItemData itemData = PlanListView.getData(item);
        QPlan plan = itemData != null ? itemData.plan : null;
        if (plan != null) {
            openDetailsDialog(plan);
        }
    }

    private void onOptBtnsShownChanged(int pos, SListView.Item item, boolean isShown) {
        PlanListView planListView = findViewById(R.id.slv_arch_list);
        View menuMask = findViewById(R.id.v_arch_menu_mask);
        View menuLayout = findViewById(R.id.lay_arch_opt_btns);

        if (isShown) {
            // The position is recorded before the null-plan check, so a row without a plan is
            // remembered but shows no buttons.
            mCurPos = pos;
            PlanListView.ItemData itemData = PlanListView.getData(item);
            QPlan plan = itemData == null ? null : itemData.plan;
            if (plan == null) {
                return;
            }
            // Screen offset is the list's Y plus the row's Y inside it, e.g. a list at 200 with
            // the row at 120 puts the buttons at 320.
            menuLayout.setY(planListView.getY() + planListView.getY(pos));
            // Listeners are rebound on each show so they capture this plan and position; btn2
            // restores the plan.
            findViewById(R.id.v_arch_opt_btn2).setOnClickListener(v -> {
                onOptionClick(plan, OPT_RESUME, pos);
                closeOptBtns();
            });
            findViewById(R.id.v_arch_opt_del).setOnClickListener(v -> {
                onOptionClick(plan, OPT_DELETE, pos);
                closeOptBtns();
            });
            // Scrolling is locked while buttons are shown because the button layout is fixed at
            // the row's Y when opened.
            planListView.setScrollEnabled(false);
            menuMask.setVisibility(View.VISIBLE);
            menuLayout.setVisibility(View.VISIBLE);
        } else {
            mCurPos = -1;
            planListView.setScrollEnabled(true);
            menuMask.setVisibility(View.INVISIBLE);
            menuLayout.setVisibility(View.INVISIBLE);
        }
    }

    private void onOptionClick(QPlan p, int option, int pos) {
        if (p == null) {
            return;
        }
        log("index: " + option);
        if (option == OPT_RESUME) {
            resumePlan(p, pos);
        } else if (option == OPT_DETAILS) {
            openDetailsDialog(p);
        } else if (option == OPT_DELETE) {
            deletePlan(p, pos);
        }
    }

    private void resumePlan(QPlan p, int pos) {
        if (p == null) {
            return;
        }
        DataController dc = DataController.major(this);
        // The row at pos is removed only after unarchiving finishes, and home-screen widgets are
        // then refreshed.
        dc.setArchived(p, false, () -> {
            PlanListView planListView = findViewById(R.id.slv_arch_list);
            planListView.removeItem(pos);
            DataController.updateWidgets(ArchivedPlanActivity.this);
        });
    }

    private void deletePlan(QPlan p, int pos) {
        if (p == null) {
            return;
        }
        if (DEBUG) {
            log("deletePlan OUT");
        }
        if (mPromptWindow != null) {
            if (DEBUG) {
                log("deletePlan IN");
            }
            // Deletion runs only when the window closes with which equal to 1; any other value
            // leaves the plan in place.
            mPromptWindow.setupButtons(getString(R.string.slib_ok), 1,
                    getString(R.string.slib_cancel), 1);
            mPromptWindow.setOnWindowClosed(which -> {
                if (which == 1) {
                    DataController dc = DataController.major(this);
                    // The row is removed only in the completion callback, after the plan has been
                    // deleted.
                    dc.delPlan(p, () -> {
                        PlanListView planListView = findViewById(R.id.slv_arch_list);
                        planListView.removeItem(pos);
                    });
                }
            });
            mPromptWindow.open(0, getString(R.string.del_confirm_question), null);
        }
    }

    private void openDetailsDialog(QPlan p) {
        if (p == null) {
            return;
        }
        // Opens the plan's view by id; both row taps and OPT_DETAILS end here.
        ViewActivity.startActivity(this, p.id);
    }

    private static void log(String s) {
        if (DEBUG) {
            Log.d(TAG, s);
        }
    }

    /**
     * A null caller is ignored and nothing starts.
     */
    public static void startActivity(SActivityBase base) {
        if (base == null) {
            return;
        }
        Intent intent = new Intent(base, ArchivedPlanActivity.class);
        base.startActivity(intent);
    }
}
