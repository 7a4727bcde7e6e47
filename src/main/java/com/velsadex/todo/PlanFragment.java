/*
 * Page listing the plans of the selected category: active plans, plus a collapsible section of
 * finished plans above them, with a sliding options menu per row. init wires the category bar,
 * list callbacks and the mask, and update refreshes the bar and then the list. mCurPos holds the
 * row whose option buttons are shown (-1 for none); onOptBtnsShownChanged and updatePlans set it,
 * and closeOptBtns reads it to hide the menu and to tell back handling whether anything was open.
 * Archive, edit and delete each act through DataController or another activity and then remove or
 * refresh rows in the list.
 */
package com.velsadex.todo;

import android.util.Log;
import android.view.View;

import com.velsadex.slib.list.SListView;
import com.velsadex.slib.widget.SPromptWindow;
import com.velsadex.slib.widget.STipTextView;

import java.util.ArrayList;
import java.util.List;

public class PlanFragment extends PageFragment {
    private static final String TAG = "PlanFragment";
    private static final boolean DEBUG = false;

    private static void log(String s) {
        if (DEBUG) Log.e(TAG, s);
    }

    /**
     * Indices passed from the option button listeners to onOptionClick.
     */
    private static final int OPT_ARCHIVE = 0;
    private static final int OPT_EDIT = 1;
    private static final int OPT_DELETE = 2;

    /**
     * Category whose plans are listed; null is a valid value, passed on to the bar and to the data
     * queries.
     */
    private Category mCategory;
    /**
     * Position of the row whose option buttons are shown, or -1 when none is.
     */
    private int mCurPos = -1;
    /**
     * Whether finished plans are listed or only counted in the header.
     */
    private boolean mFinishedListShown;

    private SPromptWindow mPromptWindow;

    private STipTextView mTtvTip;

    public PlanFragment() {
        super(R.layout.page_plan);
    }

    @Override
    final String name() {
        return TAG;
    }

    @Override
    protected void init() {
        log("init");
        // With no host activity, init returns early and none of the listeners below are wired.
        MainActivity activity = (MainActivity)getHost();
        if (activity == null)
            return;

        mPromptWindow = new SPromptWindow(activity);

        mTtvTip = findViewById(R.id.ttv_plan_tip);

        findViewById(R.id.v_plan_menu_mask).setOnClickListener(v -> closeOptBtns());

        ((CategoryBar) findViewById(R.id.ctb_plan_bar)).setEventHandler(category -> {
            // A repeat selection, with both values null or with the same id, changes nothing and
            // keeps any open menu.
            if (category == null && mCategory == null)
                return;

            if (category != null && mCategory != null &&
                    category.id == mCategory.id)
                return;

            mCategory = category;
            activity.setDefaultCategory(category);
            // Options close before the rebuild, since the rows they belong to are replaced.
            closeOptBtns();
            updatePlans();
        });

        mFinishedListShown = false;
        mCurPos = -1;
        PlanListView listView = findViewById(R.id.slv_plan_list);
        listView.setIsArchivedList(false);
        listView.setItemClickCallback(this::onItemClick);
        listView.setOptBtnsShownCallback(this::onOptBtnsShownChanged);
        listView.setOnBlankClickListener(v -> closeOptBtns());
        listView.setScrollStateCallback(scrolling -> closeOptBtns());
    }

    @Override
    public void update() {
        // Pages that are not showing skip the refresh.
        if (notCurPage())
            return;
        log("update");
        updateBar();
        updatePlans();
    }

    @Override
    public void onPause() {
        log("onPause");
        super.onPause();
        // Open option buttons do not stay open across a pause.
        closeOptBtns();
    }

    @Override
    public void onRelease() {
        log("onRelease");
        super.onRelease();
        if (mTtvTip != null)
            mTtvTip.release();
    }

    @Override
    public boolean onBackPressed() {
        log("onBackPressed");

        // An open prompt takes the back press before any option buttons.
        if (mPromptWindow != null && mPromptWindow.isShowing()) {
            mPromptWindow.close();
            return true;
        }

        // Back closes open option buttons; only with none open does the base back handling run.
        return closeOptBtns() || super.onBackPressed();
    }

    @Override
    public void onTopBtnClick() {
        MainActivity activity = (MainActivity)getHost();
        if (activity == null)
            return;
        StatActivity.startActivity(activity);
    }

    @Override
    public void onSystemDateChanged(int depoch) {
        updatePlans();
    }

    private void updateBar() {
        // The bar returns the category to use, which is kept here and passed on to the activity.
        mCategory = ((CategoryBar)findViewById(R.id.ctb_plan_bar)).update(mCategory);
        MainActivity activity = (MainActivity)getHost();
        if (activity != null)
            activity.setDefaultCategory(mCategory);
    }

    private void updatePlans() {
        MainActivity activity = (MainActivity)getHost();
        if (activity == null)
            return;

        // Rebuilding the list makes any stored row position meaningless.
        mCurPos = -1;

        // Both lists are read in this call; finished is used without a null check, so it must not
        // be null.
        List<QPlan> actives = DataController.major(activity).getActivePlans(mCategory);
        List<QPlan> finished = DataController.major(activity).getFinishedPlans(mCategory);

        List<SListView.Item> items = new ArrayList<>();
        for (QPlan plan : actives) {
            if (plan == null)
                continue;
            items.add(PlanListView.newItem(plan, false));
        }

        // Actives A1 and A2 with finished F1 and F2 shown give header, F1, F2, line, A1, A2;
        // hidden, they give header, line, A1, A2. Null finished entries are neither listed nor
        // counted.
        if (!finished.isEmpty()) {
            int finishedNum = 0;
            int insertIndex = 0;
            for (QPlan plan : finished) {
                if (plan == null)
                    continue;
                finishedNum++;
                if (mFinishedListShown) {
                    items.add(insertIndex, PlanListView.newItem(plan, true));
                    insertIndex++;
                }
            }
            items.add(0, PlanListView.newHeaderItem(finishedNum, mFinishedListShown));
            // insertIndex counts the finished rows added, so +1 puts the line just after them and
            // the header.
            items.add(insertIndex + 1, PlanListView.newLineItem());
        }

        ((PlanListView)findViewById(R.id.slv_plan_list)).setItems(items);
    }

    private void toggleFinishedList() {
        mFinishedListShown = !mFinishedListShown;
        updatePlans();
    }

    private boolean closeOptBtns() {
        // Taken before the list is told to close, so the result tells onBackPressed whether a menu
        // was open.
        final boolean opened = mCurPos >= 0;
        PlanListView listView = findViewById(R.id.slv_plan_list);
        listView.setScrollEnabled(true);
        findViewById(R.id.v_plan_menu_mask).setVisibility(View.INVISIBLE);
        listView.notifyCloseOpt(mCurPos);
        return opened;
    }

    private void onItemClick(int position, SListView.Item item) {
        // A header row toggles the finished section; any other row opens details, and a row
        // without plan data ends in openDetailsDialog doing nothing.
        if (PlanListView.getHeaderData(item) == null) {
            PlanListView.ItemData data = PlanListView.getData(item);
            openDetailsDialog(data != null ? data.plan : null);
        } else
            toggleFinishedList();
    }

    private void onOptBtnsShownChanged(int position, SListView.Item item, boolean shown) {
        PlanListView listView = findViewById(R.id.slv_plan_list);
        View maskView = findViewById(R.id.v_plan_menu_mask);
        View optBtnsView = findViewById(R.id.lay_plan_opt_btns);

        if (shown) {
            // Set before the plan check, so a row without a plan still counts as open.
            mCurPos = position;
            PlanListView.ItemData data = PlanListView.getData(item);
            QPlan plan = data != null ? data.plan : null;
            if (plan == null)
                return;

            // Lines the buttons up with the row: the list's Y plus the row's Y inside the list.
            optBtnsView.setY(listView.getY() + listView.getY(position));

            // Listeners are replaced each time the menu opens, so they act on this row's plan and
            // position.
            findViewById(R.id.v_plan_opt_btn1).setOnClickListener(v -> {
                onOptionClick(plan, OPT_ARCHIVE, position);
                closeOptBtns();
            });

            findViewById(R.id.v_plan_opt_btn2).setOnClickListener(v -> {
                onOptionClick(plan, OPT_EDIT, position);
                closeOptBtns();
            });

            findViewById(R.id.v_plan_opt_del).setOnClickListener(v -> {
                onOptionClick(plan, OPT_DELETE, position);
                closeOptBtns();
            });

            // Scrolling stays off while the menu is shown, so the buttons stay lined up with their
            // row.
            listView.setScrollEnabled(false);
            maskView.setVisibility(View.VISIBLE);
            optBtnsView.setVisibility(View.VISIBLE);
        } else {
            mCurPos = -1;
            listView.setScrollEnabled(true);
            maskView.setVisibility(View.INVISIBLE);
            optBtnsView.setVisibility(View.INVISIBLE);
        }
    }

    private void onOptionClick(QPlan plan, int index, int position) {
        if (plan == null)
            return;
        log("index: " + index);
        switch (index) {
            case OPT_ARCHIVE:
                archivePlan(plan, position);
                if (mTtvTip != null)
                    mTtvTip.show(1, 1000);
                break;
            case OPT_EDIT:
                editPlan(plan, position);
                break;
            case OPT_DELETE:
                deletePlan(plan, position);
                break;
            default:
                break;
        }
    }

    private void archivePlan(QPlan plan, int position) {
        if (plan == null)
            return;
        MainActivity activity = (MainActivity)getHost();
        if (activity == null)
            return;

        // Removes the row by the position taken when the menu opened.
        DataController.major(activity).setArchived(plan, true, () -> {
            ((PlanListView)findViewById(R.id.slv_plan_list)).removeItem(position);
        });
    }

    private void editPlan(QPlan plan, int position) {
        if (plan == null)
            return;
        MainActivity activity = (MainActivity)getHost();
        if (activity == null)
            return;

        EditPlanActivity.startActivityForResult(activity, plan.id, plan.category, ((resultCode, data) -> {
            // Result 1 rebuilds the list, result 6 removes the edited row; widgets are updated for
            // any result.
            if (resultCode == 1) {
                updatePlans();
            } else if (resultCode == 6) {
                ((PlanListView)findViewById(R.id.slv_plan_list)).removeItem(position);
            }

            DataController.updateWidgets(activity);
        }));
    }

    private void deletePlan(QPlan plan, int position) {
        if (plan == null)
            return;
        if (mPromptWindow == null)
            return;

        // Closing the window with result code 1 runs the delete below; any other result leaves the
        // plan alone.
        mPromptWindow.setupButtons(getString(R.string.slib_ok), 1,
                getString(R.string.slib_cancel), 1);
        // Replaced on each call, so only the latest plan is acted on.
        mPromptWindow.setOnWindowClosed((resultCode) -> {
            if (resultCode == 1) {
                MainActivity activity = (MainActivity)getHost();
                if (activity == null)
                    return;
                DataController.major(activity).delPlan(plan, () -> {
                    ((PlanListView)findViewById(R.id.slv_plan_list)).removeItem(position);
                    // Widgets are updated only after the delete callback has removed the row.
                    DataController.updateWidgets(activity);
                });
            }
        });
        mPromptWindow.open(0, getString(R.string.del_confirm_question), null);
    }

    private void openDetailsDialog(QPlan plan) {
        if (plan == null)
            return;

        MainActivity activity = (MainActivity)getHost();
        if (activity == null)
            return;

        ViewActivity.startActivity(activity, plan.id);
    }
}
