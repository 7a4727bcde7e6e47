/*
 * Adapts many callback interfaces onto one object that carries an owner, an argument and a kind,
 * and forwards each callback to a static handler with owner and argument cast to the types that
 * handler takes. Most callbacks ignore kind; onDismiss and onClosed use it to pick among targets.
 * When the operation code is 1, onClosed also deletes plans or a category through DataController
 * and updates the list on screen. The creator must pass owner and argument types that match the
 * callback and kind it will receive, because every cast happens only when the callback fires.
 */
package com.velsadex.slib.activity.gallery;

import android.util.SparseIntArray;

import com.velsadex.slib.activity.SActivityBase;
import com.velsadex.slib.activity.SResultCallback;
import com.velsadex.slib.ad.business.SPmtAppAd;
import com.velsadex.slib.business.SAdController;
import com.velsadex.slib.business.SAdSdkBase;
import com.velsadex.slib.dialog.SBuyMemberDlg;
import com.velsadex.slib.dialog.SDonateDlg;
import com.velsadex.slib.dialog.SJoinMemberDlg;
import com.velsadex.slib.dialog.SPmtDlg;
import com.velsadex.slib.login.SLogin;
import com.velsadex.slib.opensdk.SGoogle;
import com.velsadex.slib.widget.SColorBar;
import com.velsadex.slib.widget.SOnWindowClosed;
import com.velsadex.slib.widget.listview.SListView;
import com.velsadex.slib.widget.medialib.SMediaLibView;
import com.velsadex.slib.widget.palettewindow.SPaletteWindow;
import com.velsadex.todo.ArchivedPlanActivity;
import com.velsadex.todo.CategoryActivity;
import com.velsadex.todo.MainActivity;
import com.velsadex.todo.R;
import com.velsadex.todo.PlanFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.plan.CategoryRecord;
import app.plan.CategorySelectListener;
import app.plan.DataController;
import app.plan.PlanRecord;

/**
 * Shared callback that dispatches dialog, ad, login and list events chosen by kind.
 */
public final class ActivityCallbackHandler implements
        SMediaLibView.OnClickListener, SPmtDlg.EventHandler,
        SAdSdkBase.RewardedAdEventHandler, SLogin.VerifyCallback,
        SLogin.CheckAnonymousCallback, SBuyMemberDlg.EventHandler,
        SResultCallback, SOnWindowClosed, CategorySelectListener {
    /**
     * Owner and argument are typed Object so one class can serve every callback; each method casts
     * them, so a wrong pairing throws ClassCastException when the callback runs, not at
     * construction.
     */
    public final Object owner;
    public final Object argument;
    /**
     * Chooses the target only in onDismiss (1 versus anything else) and onClosed (7, 8, 9 versus
     * anything else); the other callbacks ignore it.
     */
    public final int kind;

    public ActivityCallbackHandler(final int kind, final Object owner, final Object argument) {
        this.kind = kind;
        this.owner = owner;
        this.argument = argument;
    }

    /**
     * Donate dialog payment result: owner is the SDonateDlg and argument its Dialog, and both
     * values pass through unchanged.
     */
    public final void done(final int i, final String str) {
        SDonateDlg.onPayDone((SDonateDlg) this.owner,
                (android.app.Dialog) this.argument, i, str);
    }

    /**
     * Sign-in result: owner is the SActivityBase and argument the SGoogle.EventHandler to notify,
     * with resultCode and data passed unchanged.
     */
    public final void onActivityResult(final int resultCode, final android.content.Intent data) {
        SGoogle.onSignInResult((SActivityBase) this.owner,
                (SGoogle.EventHandler) this.argument, resultCode, data);
    }

    public final void onClick(final com.velsadex.slib.info.SMediaInfo sMediaInfo, final int i) {
        SGalleryListFragment.onMediaClicked((SGalleryListFragment) this.owner,
                (SGalleryActivity) this.argument, sMediaInfo, i);
    }

    /**
     * Kind 1 takes owner as SPmtAppAd with an SActivityBase argument; every other kind takes owner
     * as SJoinMemberDlg with a View argument.
     */
    public final void onDismiss(final boolean z) {
        switch (this.kind) {
            case 1:
                SPmtAppAd.onPmtDlgDismissed((SPmtAppAd) this.owner,
                        (SActivityBase) this.argument, z);
                return;
            default:
                SJoinMemberDlg.onDismissed((SJoinMemberDlg) this.owner,
                        (android.view.View) this.argument, z);
                return;
        }
    }

    public final void onDone(final boolean z) {
        SAdController.onRewardedAdDone((SActivityBase) this.owner,
                (SAdSdkBase.RewardedAdEventHandler) this.argument, z);
    }

    public final void verified(final boolean z, final boolean z2) {
        SBuyMemberDlg.onVerified((SBuyMemberDlg) this.owner,
                (android.app.Dialog) this.argument, z, z2);
    }

    /**
     * Case 7 forwards every operation code to the color bar; cases 8, 9 and the default act only
     * on operation 1 and ignore any other code.
     */
    public final void onClosed(int operation) {
        switch (this.kind) {
            case 7:
                SColorBar.onPaletteClosed((SColorBar) this.owner, (SPaletteWindow) this.argument, operation);
                break;
            case 8:
                ArchivedPlanActivity archActivity = (ArchivedPlanActivity) this.owner;
                final PlanRecord plan = (PlanRecord) this.argument;
                if (operation == 1) {
                    DataController instance = DataController.getInstance(archActivity);
                    // A null plan skips the database delete but still goes through the list lookup
                    // below.
                    if (plan != null) {
                        instance.deletePlan(plan.id);
                    }
                    final int indexOfPlan = archActivity.indexOfPlan(plan);
                    // A negative index means the plan is not in the shown list, so the whole list
                    // reloads; otherwise only that row is removed from items and the SListView is
                    // told, which keeps the backing list and the view's positions in step.
                    if (indexOfPlan < 0) {
                        archActivity.reloadList();
                    } else {
                        archActivity.items.remove(indexOfPlan);
                        ((SListView) archActivity.findViewById(R.id.slv_arch_list)).notifyDataRemoved(indexOfPlan);
                    }
                    break;
                }
                break;
            case 9:
                CategoryActivity categoryActivity = (CategoryActivity) this.owner;
                final CategoryRecord categoryRecord = (CategoryRecord) this.argument;
                if (operation == 1) {
                    DataController instance2 = DataController.getInstance(categoryActivity);
                    // Collects the ids of plans whose cat_id matches this category, selecting only
                    // the id column, so each plan goes through deletePlan before the category row
                    // itself is deleted.
                    if (categoryRecord != null) {
                        List list = new ArrayList();
                        list.add("id");
                        // Direct mDb queries run while holding the DataController instance's lock.
                        synchronized (instance2) {
                            list = instance2.mDb.table("plans").where("cat_id", "=", categoryRecord.id + "").get(list);
                        }
                        // Keying by id drops duplicates: rows with ids "3", "3", "7" give two
                        // entries and two deletes; an id that fails to parse is logged and
                        // skipped.
                        SparseIntArray sparseIntArray = new SparseIntArray();
                        if (list != null) {
                            for (Object next : list) {
                                try {
                                    int planId = Integer.parseInt(instance2.mapGet((HashMap) next, "id"));
                                    sparseIntArray.put(planId, planId);
                                } catch (Exception e) {
                                    DataController.log("Exception:" + e.getMessage());
                                }
                            }
                        }
                        for (int i = 0; i < sparseIntArray.size(); i++) {
                            instance2.deletePlan(sparseIntArray.valueAt(i));
                        }
                        synchronized (instance2) {
                            instance2.mDb.table("categories").where("id", "=", categoryRecord.id + "").delete();
                        }
                        // Also drops the category from the controller's in-memory map, keyed by
                        // id.
                        instance2.categories.remove(categoryRecord.id);
                    }
                    // The screen lists are updated even when categoryRecord is null; each list has
                    // the category removed before it is renumbered, and then reloadList redraws.
                    CategoryActivity.removeCategory(categoryRecord, categoryActivity.categories);
                    CategoryActivity.removeCategory(categoryRecord, categoryActivity.selectedCategories);
                    CategoryActivity.renumber(categoryActivity.categories);
                    CategoryActivity.renumber(categoryActivity.selectedCategories);
                    categoryActivity.reloadList();
                    break;
                }
                break;
            default:
                PlanFragment planFragment = (PlanFragment) this.owner;
                final PlanRecord plan2 = (PlanRecord) this.argument;
                if (operation == 1) {
                    // The host is cast to MainActivity; when the fragment has no host, getHost
                    // returns null and nothing is deleted or removed.
                    MainActivity mainActivity = (MainActivity) planFragment.getHost();
                    if (mainActivity != null) {
                        DataController instance3 = DataController.getInstance(mainActivity);
                        if (plan2 != null) {
                            instance3.deletePlan(plan2.id);
                        }
                        final int indexOfItem = planFragment.indexOfItem(plan2);
                        // Same rule as case 8: a missing item reloads the list, and a found item
                        // is removed from itemList and from the SListView at that index.
                        if (indexOfItem < 0) {
                            planFragment.reloadList();
                        } else {
                            planFragment.itemList.remove(indexOfItem);
                            ((SListView) planFragment.findViewById(R.id.slv_plan_list)).notifyDataRemoved(indexOfItem);
                        }
                    }
                }
                break;
        }
    }

    /**
     * Owner must be the PlanFragment and argument its MainActivity; kind is ignored.
     */
    public final void onSelect(CategoryRecord categoryRecord) {
        final PlanFragment planFragment = (PlanFragment) this.owner;
        final MainActivity mainActivity =  (MainActivity) this.argument;
        // Reloads only when the selection changes: both null, or the same id, does nothing;
        // switching to or from null, or to another id, stores it on the fragment and the
        // activity's defaultCategory, hides the item menu and reloads.
        if (categoryRecord != null || planFragment.category != null) {
            if (categoryRecord == null || planFragment.category == null || planFragment.category.id != categoryRecord.id) {
                planFragment.category = categoryRecord;
                mainActivity.defaultCategory = planFragment.category;
                planFragment.hideItemMenu();
                planFragment.reloadList();
            }
        }
    }
}
