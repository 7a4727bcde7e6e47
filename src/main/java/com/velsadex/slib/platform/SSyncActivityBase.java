/*
 * Screen base that shows sync status and lets the user choose local records to hand to a sync
 * task. On resume it registers a handler on syncTask so network and state changes call back into
 * the page, and on pause it clears that handler again. update reads the stored sync setting, fills
 * the account header, then updatePage shows either a message (off, waiting for network, done) or
 * the progress panel or the record list. Subclasses supply the records through getList and push
 * setting changes through uploadParams. mSelectedIds is the selection shared by the list rows, the
 * select-all icon and the start button.
 */
package com.velsadex.slib.platform;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velsadex.slib.R;
import com.velsadex.slib.activity.SActivityBase;
import com.velsadex.slib.dialog.SNumberPickerDlg;
import com.velsadex.slib.info.SConfigsBase;
import com.velsadex.slib.info.SUserAcc;
import com.velsadex.slib.widget.listview.SListView;
import com.velsadex.slib.widget.listview.SListViewItem;

import java.util.ArrayList;
import java.util.List;

public abstract class SSyncActivityBase extends SActivityBase {
    private static final String TAG = "SSyncActivityBase";
    public static final boolean DEBUG = false;

    public static final int SYNC_CONF_OFF = 0;
    public static final int SYNC_CONF_WIFI_ONLY = 1;
    public static final int SYNC_CONF_WIFI_AND_DATA = 2;

    /**
     * Indexed by the SYNC_CONF_* values, so its order must match them; its length also bounds
     * every clamp and the picker range.
     */
    public static final int[] SYNC_CONFIG_STRING_RES =
            new int[] {R.string.slib_off, R.string.slib_wifi_only, R.string.slib_wifi_data};

    private static void log(String msg) {
    }

    /**
     * May stay null; every use below checks it first.
     */
    public SSyncTaskBase syncTask;
    /**
     * Ids the user picked; kept across refreshes, but updateList prunes it to ids still present in
     * the list.
     */
    private final List<Integer> mSelectedIds = new ArrayList<>();

    public abstract List<SListViewItem> getList();
    public abstract void uploadParams();

    public static String getSyncConfig(Context context) {
        int config = SConfigsBase.getSynchronization();
        // Out-of-range stored values fall back to off, e.g. a stored 5 or -1 is shown as off.
        if (config < 0 || config >= SYNC_CONFIG_STRING_RES.length) config = 0;
        return context.getString(SYNC_CONFIG_STRING_RES[config]);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        passwordProtectLayResId = R.id.slib_syna_lay_password_protect;

        super.onCreate(savedInstanceState);

        setContentView(R.layout.slib_activity_sync);

        findViewById(R.id.slib_syna_sib_back).setOnClickListener(v -> {
            setResult(2);
            finish();
        });

        findViewById(R.id.slib_syncinfo_lay_body).setOnClickListener(v -> openConfigDialog());

        findViewById(R.id.slib_syna_sib_opt).setOnClickListener(v -> {
            // Hands the current selection to the task; with no task the tap does nothing.
            if (syncTask != null)
                syncTask.appendAndStart(mSelectedIds);
        });

        // Same result code as the back button, so any exit reports it unless a later call changes
        // it.
        setResult(2);
    }

    @Override
    public void onResume() {
        super.onResume();
        log("onResume has syncTask: " + (syncTask != null));
        if (syncTask != null) {
            // Registered here and cleared in onPause, so the task calls back into these views only
            // while the activity is resumed.
            syncTask.setEventHandler(new SSyncTaskBase.EventHandler() {
                @Override
                public void onNetChanged(boolean isNetAvailable) {
                    int config = SConfigsBase.getSynchronization();
                    if (config < 0 || config >= SYNC_CONFIG_STRING_RES.length) config = 0;
                    // A network change redraws only the message and progress or list, not the
                    // account header.
                    updatePage(config, isNetAvailable);
                }

                @Override
                public void onStateChanged(SSyncTaskBase.Info info) {
                    update();
                }
            });
        }
        // Runs even without a task, so the header and the off or waiting message still appear;
        // isNetAvailable is then false.
        update();
    }

    @Override
    public void onPause() {
        log("onPause has syncTask: " + (syncTask != null));
        if (syncTask != null)
            syncTask.setEventHandler(null);
        super.onPause();


        // Exit animation is applied on every pause, pairing with the entry animation in
        // startActivityForResult.
        overridePendingTransition(R.anim.anim_activity_stay_put, R.anim.anim_activity_out_to_left);
    }

    private void update() {
        int config = SConfigsBase.getSynchronization();
        if (config < 0 || config >= SYNC_CONFIG_STRING_RES.length) config = 0;
        updateConfig(config);
        boolean isNetAvailable = syncTask != null && syncTask.isNetAvailable();
        updatePage(config, isNetAvailable);
    }

    /**
     * Reloads the account on every call; the name falls back to the email when the user name is
     * empty.
     */
    private void updateConfig(int config) {
        SUserAcc userAcc = new SUserAcc();
        userAcc.load();

        ImageView ivAvatar = findViewById(R.id.slib_syncinfo_iv_avatar);
        if (ivAvatar != null)
            userAcc.showAvatarImage(ivAvatar);

        TextView tvName = findViewById(R.id.slib_syncinfo_tv_name);
        if (tvName != null) {
            String uName = userAcc.getUname();
            tvName.setText(uName.isEmpty() ? userAcc.email : uName);
        }

        TextView tvConfig = findViewById(R.id.slib_syncinfo_tv_config);
        if (tvConfig != null) {
            tvConfig.setText(getString(SYNC_CONFIG_STRING_RES[config]));
        }
    }

    private void updatePage(int config, boolean isNetAvailable) {
        View layMsg = findViewById(R.id.slib_syna_lay_sync_msg);
        TextView tvMsg = findViewById(R.id.slib_syna_tv_sync_msg);

        String msg;
        // Example: wifi-only with no network gives the pause-for-wifi message; with network msg
        // stays empty, so the progress or list path below runs.
        switch (config) {
            case SYNC_CONF_WIFI_ONLY:
                msg = isNetAvailable ? "" : getString(R.string.slib_sync_msg_pause_for_wifi);
                break;
            case SYNC_CONF_WIFI_AND_DATA:
                msg = isNetAvailable ? "" : getString(R.string.slib_sync_msg_pause_for_net);
                break;
            case SYNC_CONF_OFF:
            default:
                msg = getString(R.string.slib_sync_msg_off);
                break;
        }

        // Progress and list are drawn only when no blocking message is set. updateSyncInfo returns
        // true only when idle; then an empty list (updateList false) turns into the done message.
        if (msg.isEmpty() && syncTask != null) {
            if (updateSyncInfo(syncTask.getCurInfo())) {
                if (!updateList())
                    msg = getString(R.string.slib_sync_msg_done);
            }
        }

        // An empty message hides the whole banner.
        if (msg.isEmpty()) {
            layMsg.setVisibility(View.GONE);
        } else {
            layMsg.setVisibility(View.VISIBLE);
            tvMsg.setText(msg);
        }
    }

    private boolean updateSyncInfo(SSyncTaskBase.Info info) {
        View layBody = findViewById(R.id.slib_syna_lay_syncing);
        // Idle, or nothing to count, hides progress and reports true; the total check also keeps
        // the division below from dividing by zero.
        if (info.state == SSyncTaskBase.State.IDLE || info.total <= 0) {
            layBody.setVisibility(View.GONE);
            return true;
        } else {
            layBody.setVisibility(View.VISIBLE);

            TextView tvPercent = findViewById(R.id.slib_syna_tv_percent);
            // Integer percent, multiplied before dividing: count 3 of total 8 gives 300 / 8 = 37.
            String strPercent = "" + info.count * 100 / info.total;
            if (tvPercent != null) tvPercent.setText(strPercent);

            TextView tvSyncState = findViewById(R.id.slib_syna_tv_sync_state);
            // Every busy state other than PULLING is labelled as pushing.
            int resId = (info.state == SSyncTaskBase.State.PULLING ? R.string.slib_sync_pulling
                    : R.string.slib_sync_pushing);
            // The placeholder X in the string resource is replaced by the total.
            String strSyncState = getString(resId).replace("X", "" + info.total);
            if (tvSyncState != null) tvSyncState.setText(strSyncState);

            return false;
        }
    }

    private boolean updateList() {
        SListView slv = findViewById(R.id.slib_syna_slv_list);
        List<SListViewItem> list = getList();
        // No records clears the selection and returns false, which updatePage shows as the done
        // message.
        if (list == null || list.size() <= 0) {
            mSelectedIds.clear();
            return false;
        } else {
            final List<Integer> sIds = new ArrayList<>();
            for (SListViewItem item: list) {
                // Every item must be an SSyncItem; any other type throws ClassCastException here.
                SSyncItem syncItem = (SSyncItem) item;
                // Click handlers are rebound on every refresh so they capture this list and view.
                syncItem.setEventHandler(item1 -> {
                    toggleItem(slv, list, (SSyncItem) item1);
                });

                int id = syncItem.getId();
                // Selection survives only for ids still listed: selected {4, 7} with a list of 4
                // and 9 leaves {4}.
                if (!mSelectedIds.contains(id)) {
                    syncItem.setSelected(false);
                } else {
                    sIds.add(id);
                    syncItem.setSelected(true);
                }
            }
            mSelectedIds.clear();
            mSelectedIds.addAll(sIds);

            // The whole list is rebound to the view on each refresh.
            slv.init(list, SSyncItem.getLayoutResMap());

            TextView tvCount = findViewById(R.id.slib_syna_tv_count);
            String strCount = getString(R.string.slib_sync_local_record_info).replace("X", "" + list.size());
            tvCount.setText(strCount);

            ImageView ivSAll = findViewById(R.id.slib_syna_iv_select_all);
            ivSAll.setOnClickListener(v -> {
                // True means not everything is selected yet, so select all; otherwise clear all.
                // With 5 items and 2 selected, all 5 become selected; with 5 of 5, none stay.
                boolean allSelected = list.size() > mSelectedIds.size();
                mSelectedIds.clear();
                for (SListViewItem item: list) {
                    SSyncItem syncItem = (SSyncItem) item;
                    syncItem.setSelected(allSelected);
                    if (allSelected)
                        mSelectedIds.add(syncItem.getId());
                }
                slv.notifyDataChanged();
                updateButtons(list.size());
            });

            updateButtons(list.size());

            return true;
        }
    }

    /**
     * The select-all icon shows selected only when every item is selected; the start panel shows
     * when at least one is.
     */
    private void updateButtons(int totalCount) {
        ImageView ivSelectAll = findViewById(R.id.slib_syna_iv_select_all);
        ivSelectAll.setImageResource(
                totalCount > mSelectedIds.size() ? R.drawable.img_sync_unselected : R.drawable.img_sync_selected);

        View layOpt = findViewById(R.id.slib_syna_lay_opt);
        layOpt.setVisibility((mSelectedIds.size() > 0 ? View.VISIBLE : View.GONE));
    }

    /**
     * Flips one id in the shared selection, updates that item and redraws only its row by
     * position.
     */
    void toggleItem(SListView slv, List<? extends SListViewItem> list, SSyncItem syncItem) {
        int id = syncItem.getId();
        boolean isSelected;
        if (!mSelectedIds.contains(id)) {
            mSelectedIds.add(id);
            isSelected = true;
        } else {
            // Cast to Integer so remove(Object) drops the id value rather than the element at that
            // index.
            mSelectedIds.remove((Integer) id);
            isSelected = false;
        }
        syncItem.setSelected(isSelected);
        slv.notifyDataChanged(syncItem.position);
        updateButtons(list.size());
    }

    private void openConfigDialog() {
        SNumberPickerDlg.Info info = new SNumberPickerDlg.Info();
        info.title = getString(R.string.slib_synchronization);
        info.minValue = 0;
        info.maxValue = SYNC_CONFIG_STRING_RES.length - 1;
        info.value = SConfigsBase.getSynchronization();
        info.listener = new SNumberPickerDlg.OnEventListener() {
            @Override
            public String getDisplayValue(int value) {
                // Picker labels come from the same table as the rest of the screen.
                return getString(SYNC_CONFIG_STRING_RES[value]);
            }

            @Override
            public String getMessage(int value) {
                return null;
            }

            @Override
            public void onValueChanged(SNumberPickerDlg dlg, int oldValue, int value) {

            }
        };

        // Only a confirmed pick is stored; the subclass is then told to upload it and the page is
        // redrawn.
        SNumberPickerDlg.showDialog(this, info, (dlg, value, oldValue, confirmed) -> {
            if (confirmed) {
                SConfigsBase.setSynchronization(value);
                uploadParams();
                update();
            }
        });
    }

    /**
     * A null activity or intent does nothing; the entry animation pairs with the exit one in
     * onPause.
     */
    public static void startActivityForResult(SActivityBase activity, Intent intent) {
        if (activity == null || intent == null) return;

        activity.startActivityForResult(intent, null);
        activity.overridePendingTransition(R.anim.anim_activity_in_from_right, R.anim.anim_activity_stay_put);
    }
}
