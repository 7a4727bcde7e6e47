/*
 * Tracks today's pending task reminders and the ids of tasks already notified, and stores both as
 * JSON through Configs. load(today) has to run first: it reads the saved pending items, keeps only
 * those dated today, and restores the notified ids. add, delete and updateNotifiedList then change
 * the in-memory lists and write them back, so a task moves from pending to notified once its
 * reminder is reported. The one instance from getInstance holds this shared state.
 */
package com.velsadex.todo;

import android.util.SparseArray;
import android.util.SparseIntArray;

import com.google.gson.Gson;

import java.util.List;

class NotifyController {
    private static final String TAG = "NotifyController";
    private static final boolean DEBUG = false;

    public static class Item {
        /**
         * depoch is the day value compared with mToday, and clk is copied from the plan's
         * remindClock.
         */
        public int id, pid, depoch, clk, tone;
        public String title;
    }

    private static NotifyController sInstance = null;

    private int mToday;
    private final SparseArray<Item> mToNotifyList;
    /**
     * Each id maps to itself, and SparseIntArray returns 0 for absent keys, so add treats an id as
     * notified only when get(id) > 0; this relies on task ids being positive.
     */
    private final SparseIntArray mNotifiedList;

    private NotifyController() {
        mToday = 0;
        mToNotifyList = new SparseArray<>();
        mNotifiedList = new SparseIntArray();
    }

    public static NotifyController getInstance() {
        if (sInstance == null) {
            sInstance = new NotifyController();
        }
        return sInstance;
    }

    public void load(int today) {
        mToday = today;
        // checkOut returns null when nothing could be parsed. Items from other days are dropped:
        // with saved depochs 5 and 6 and today = 6, only the item for day 6 is kept.
        Item[] items = checkOut();
        mToNotifyList.clear();
        if (items != null) {
            for (Item item : items) {
                if (item.depoch == today) {
                    mToNotifyList.put(item.id, item);
                }
            }
        }
        mNotifiedList.clear();
        Integer[] ids = null;
        String notifiedIdsJson = Configs.getToSetNotifiedIdsJson();
        Gson gson = new Gson();
        try {
            ids = gson.fromJson(notifiedIdsJson, Integer[].class);
        } catch (Exception e) {
            // On malformed JSON, ids stays null and the notified set starts empty.
            log("Exception: " + e.getMessage());
        }
        if (ids != null) {
            for (int id : ids) {
                mNotifiedList.put(id, id);
            }
        }
    }

    private void saveToNotifyList() {
        Item[] items = new Item[mToNotifyList.size()];
        for (int i = 0; i < mToNotifyList.size(); i++) {
            items[i] = mToNotifyList.valueAt(i);
        }
        Gson gson = new Gson();
        Configs.setToNotifyTasksJson(gson.toJson(items));
    }

    private void saveNotifiedList() {
        int[] ids = new int[mNotifiedList.size()];
        for (int i = 0; i < mNotifiedList.size(); i++) {
            ids[i] = mNotifiedList.valueAt(i);
        }
        Gson gson = new Gson();
        Configs.setToSetNotifiedIdsJson(gson.toJson(ids));
    }

    public Item[] checkOut() {
        Item[] notifyTasks = null;
        String toNotifyTasksJson = Configs.getToNotifyTasksJson();
        Gson gson = new Gson();
        try {
            notifyTasks = gson.fromJson(toNotifyTasksJson, Item[].class);
        } catch (Exception e) {
            log("Exception: " + e.getMessage());
        }
        return notifyTasks;
    }

    public void add(QTask task) {
        if (task == null || task.plan == null) return;
        // A task is queued only if it is due today, has reminders on, and is neither pending nor
        // already notified.
        if (task.depoch != mToday) return;
        if (!task.plan.remind) return;
        if (mToNotifyList.get(task.id) != null) return;
        if (mNotifiedList.get(task.id) > 0) return;
        Item item = new Item();
        item.id = task.id;
        item.pid = task.plan.id;
        item.depoch = task.depoch;
        item.clk = task.plan.remindClock;
        item.title = task.plan.title;
        mToNotifyList.put(item.id, item);
        saveToNotifyList();
    }

    public void delete(int id) {
        mToNotifyList.delete(id);
        saveToNotifyList();
    }

    public void delete(int pid, int depoch) {
        // A depoch of 0 matches any day. Other days are skipped because only today's items are
        // held.
        if (depoch != 0 && depoch != mToday) return;
        // Walks from the end, so a deletion does not shift the items still to be checked.
        for (int i = mToNotifyList.size() - 1; i >= 0; i--) {
            Item item = mToNotifyList.valueAt(i);
            if (item.pid == pid) {
                mToNotifyList.delete(item.id);
            }
        }
        saveToNotifyList();
    }

    public void updateNotifiedList(List<Integer> taskIds) {
        if (taskIds != null && taskIds.size() > 0) {
            // The size before the loop lets the pending list be rewritten only when an id actually
            // left it. The notified list is saved every time.
            int count = mToNotifyList.size();
            for (int i = 0; i < taskIds.size(); i++) {
                int tid = taskIds.get(i);
                mToNotifyList.delete(tid);
                mNotifiedList.put(tid, tid);
            }
            if (count != mToNotifyList.size()) {
                saveToNotifyList();
            }
            saveNotifiedList();
        }
    }

    /**
     * Callers get the live array, so any change they make alters this state without being saved.
     */
    public SparseIntArray getNotifiedList() {
        return mNotifiedList;
    }

    public void clearNotifiedList() {
        mNotifiedList.clear();
        saveNotifiedList();
    }

    private static void log(String msg) {
        if (DEBUG) Logger.d(TAG, msg);
    }
}
