/*
 * Stores and caches a to-do app's plans, the per-depoch task rows each plan generates, categories
 * and per-day completion stats, using the SDCBase query builder over four tables. prepareData
 * records today's depoch and whether it changed, and then the base class drives doPrepareData.
 * That pass migrates the timestamp columns, loads categories before plans (makePlan resolves each
 * plan's category from mCategories), and, on a new date, creates missing task and stat rows. The
 * mActivePlans, mFinishedPlans and mBufferedPlans maps are shared state that plan and task writes
 * keep updated. Task writes also notify SStatusController and adjust the stats table so both stay
 * in step with the task rows.
 */
package com.velsadex.todo;

import android.content.Context;
import android.util.Log;
import android.util.Pair;
import android.util.SparseArray;
import android.util.SparseIntArray;

import com.velsadex.slib.activity.SActivityBase;
import com.velsadex.slib.android.SShare;
import com.velsadex.slib.android.SWidgets;
import com.velsadex.slib.calendar.SStatusController;
import com.velsadex.slib.calendar.STimestamp;
import com.velsadex.slib.core.SNotifyController;
import com.velsadex.slib.db.SDbQuery;
import com.velsadex.slib.platform.SDCBase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Package-private singleton. Public operations hand their work to the base class's query as a
 * lambda taking an SDbQuery, and the result reaches a callback as (code, result), where code 0 is
 * read as success. Private helpers taking an SDbQuery are meant to run inside such a lambda.
 */
class DataController extends SDCBase {
    private static final boolean DEBUG = false;
    private static final String TAG = "DataController";

    private static final String TBL_TASKS      = "records";
    private static final String TBL_PLANS      = "plans";
    private static final String TBL_CATEGORIES = "categories";
    private static final String TBL_STATS      = "stats";

    /**
     * Built-in categories from Category.load; loadAllCategories inserts them only when the
     * categories table holds no rows.
     */
    private final Category [] mInnerCategories;

    /**
     * Lets the archived-plans query return both its plan list and the per-plan completion totals
     * as the single object its lambda may return.
     */
    private static class QueryArchivedPlansRes {
        final List<QPlan> plans = new ArrayList<>();
        SparseIntArray completeCounts = null;
    }

    private static DataController sInstance = null;
    /**
     * Lazily creates the single instance with the first context it is given; later calls ignore
     * their context. The check is not synchronized.
     */
    static DataController major(Context context) {
        if (sInstance == null) {
            sInstance = new DataController(context);
        }
        return sInstance;
    }

    /**
     * Set while checkInWithNewDate runs, so a nested call during that pass returns at once instead
     * of creating tasks twice.
     */
    private boolean mCheckingIn;
    /**
     * With a null context the constructor stops after loading mInnerCategories, so neither initDb
     * nor initStatusController runs.
     */
    private DataController(Context context) {
        log("new data controller");
        mInnerCategories = Category.load(context);
        if (context == null) {
            return;
        }
        mCheckingIn = false;
        initDb(context);
        initStatusController();
    }

    /**
     * mPpdToday is the depoch of the current prepareData call and mPpdLast that of the previous
     * one; both start at depNull(), so the first call counts as a date change unless today itself
     * equals depNull().
     */
    private int mPpdLast = STimestamp.depNull();
    private int mPpdToday = STimestamp.depNull();
    private boolean mPpdDateChanged;

    /**
     * Categories by id, rebuilt by loadAllCategories and updated by the category add/save/delete
     * helpers.
     */
    private final SparseArray<Category> mCategories = new SparseArray<>();
    /**
     * Cache of non-archived plans by id that getPlan reads before querying; loadAllPlans does not
     * rebuild it, so entries change only through the plan write methods.
     */
    private final SparseArray<QPlan> mBufferedPlans = new SparseArray<>();
    /**
     * Active and finished plans are split using plan.isFinished(today, doneAt); the write paths
     * remove a plan id from one map when they put it in the other, and archived plans are kept out
     * of both.
     */
    private final SparseArray<QPlan> mActivePlans = new SparseArray<>();
    private final SparseArray<QPlan> mFinishedPlans = new SparseArray<>();

    /**
     * Schema for database version DB_VER_NUM(): plans, task rows ("records"), categories and
     * stats, with no indexes. The single group of added columns lists the BIGINT
     * cre_at/upd_at/fin_at/archived_at columns that fixEpochData fills from the older int columns.
     * Plans and tasks keep both the old int and new BIGINT columns, and the make*Item helpers
     * write "0" into the old NOT NULL ones.
     */
    private final DbInfo DB_INFO = new DbInfo(
            "slf.qtodo",
            DB_VER_NUM(),
            new TableEntry[] {
                    new TableEntry(
                            TBL_PLANS,
                            "id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                                    "usr_id int(11) NOT NULL DEFAULT 0, " +
                                    "archived boolean NOT NULL, " +
                                    "archived_at BIGINT NULL, " +
                                    "bg int(8) NOT NULL, " +
                                    "title varchar(42) NOT NULL, " +
                                    "cat_id int(11) NOT NULL, " +
                                    "begin int(11) NOT NULL, " +
                                    "end int(11) NOT NULL, " +
                                    "repeat int(4) NOT NULL, " +
                                    "repeat_val int(8) NOT NULL, " +
                                    "note text NOT NULL, " +
                                    "remind boolean NOT NULL, " +
                                    "remind_clock int(8) NOT NULL, " +
                                    "remind_tone int(11) NOT NULL, " +
                                    "liked boolean NOT NULL, " +
                                    "flag varchar(3) NULL, " +
                                    "cre_at BIGINT NULL," +
                                    "upd_at BIGINT NULL," +
                                    "created_at int(11) NOT NULL," +
                                    "updated_at int(11) NOT NULL"),
                    new TableEntry(
                            TBL_TASKS,
                            "id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                                    "usr_id int(11) NOT NULL DEFAULT 0, " +
                                    "plan_id int(11) NOT NULL, " +
                                    "cat_id int(11) NOT NULL, " +
                                    "depoch int(11) NOT NULL, " +
                                    "note text NOT NULL, " +
                                    "done_at int(11) NOT NULL, " +
                                    "fin_at BIGINT NULL, " +
                                    "chk_cnt int(11) NOT NULL, " +
                                    "notified boolean NOT NULL, " +
                                    "flag varchar(3) NULL, " +
                                    "cre_at BIGINT NULL," +
                                    "upd_at BIGINT NULL," +
                                    "created_at int(11) NOT NULL," +
                                    "updated_at int(11) NOT NULL"),
                    new TableEntry(
                            TBL_CATEGORIES,
                            "id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                                    "usr_id int(11) NOT NULL DEFAULT 0, " +
                                    "name varchar(22) NOT NULL, " +
                                    "sn int(8) NOT NULL, " +
                                    "flag varchar(3) NULL, " +
                                    "cre_at BIGINT NULL," +
                                    "upd_at BIGINT NULL," +
                                    "created_at int(11) NOT NULL," +
                                    "updated_at int(11) NULL DEFAULT 0"),
                    new TableEntry(
                            TBL_STATS,
                            "id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                                    "usr_id int(11) NOT NULL DEFAULT 0, " +
                                    "plan_id int(11) NOT NULL, " +
                                    "cat_id int(11) NOT NULL, " +
                                    "depoch int(11) NOT NULL, " +
                                    "planned int(11) NOT NULL, " +
                                    "completed int(11) NOT NULL, " +
                                    "flag varchar(3) NULL, " +
                                    "cre_at BIGINT NULL," +
                                    "upd_at BIGINT NULL," +
                                    "created_at int(11) NOT NULL," +
                                    "updated_at int(11) NULL DEFAULT 0")
            },
            new IndexEntry[] {
            },
            new TableEntry[][] {
                    {
                            new TableEntry(TBL_PLANS,       "archived_at BIGINT NULL"),
                            new TableEntry(TBL_PLANS,       "cre_at BIGINT NULL"),
                            new TableEntry(TBL_PLANS,       "upd_at BIGINT NULL"),
                            new TableEntry(TBL_TASKS,      "fin_at BIGINT NULL"),
                            new TableEntry(TBL_TASKS,      "cre_at BIGINT NULL"),
                            new TableEntry(TBL_TASKS,      "upd_at BIGINT NULL"),
                            new TableEntry(TBL_CATEGORIES,  "cre_at BIGINT NULL"),
                            new TableEntry(TBL_CATEGORIES,  "upd_at BIGINT NULL"),
                            new TableEntry(TBL_STATS,       "cre_at BIGINT NULL"),
                            new TableEntry(TBL_STATS,       "upd_at BIGINT NULL")
                    }
            },
            new IndexEntry[][] {
            }
    );

    @Override
    protected DbInfo getDbInfo() {
        return DB_INFO;
    }

    @Override
    protected int DB_VER_NUM() {
        return 2;
    }

    @Override
    protected final String[] TABLE_NAMES() {
        // Same four tables DB_INFO declares, in plans, tasks, categories, stats order.
        return new String[] {TBL_PLANS, TBL_TASKS, TBL_CATEGORIES, TBL_STATS};
    }

    @Override
    protected void doPrepareData(SDbQuery dbq) {
        // Order matters here. fixEpochData runs first so later reads of cre_at/upd_at/fin_at see
        // migrated values, and categories load before plans because makePlan looks them up.
        // loadAllPlans must precede checkInWithNewDate, which walks mActivePlans, and statCheckIn
        // comes last so the task rows just added are counted.
        fixEpochData(dbq);
        loadAllCategories(dbq);
        loadAllPlans(dbq, mPpdToday);
        statPrepare(dbq, mPpdToday);
        if (mPpdDateChanged) {
            checkInWithNewDate(dbq, mPpdToday);
            statCheckIn(dbq, mPpdToday);
        }
    }

    @Override
    protected int getPrepareDataCount(SDbQuery dbq) {
        // Mirrors the counted steps of doPrepareData with rough work sizes; loading categories and
        // plans adds nothing to the total.
        int total = getFixEpochDataCount(dbq) + getStatPrepareCount(dbq, mPpdToday);
        if (mPpdDateChanged) {
            total += getChkInWithNewDateCnt(dbq, mPpdToday) +
                     getStatCheckInCount(dbq, mPpdToday);
        }
        return total;
    }

    @Override
    public void prepareData(SActivityBase activity, QueryCallback queryCallback) {
        // The date-change flag must be set before super.prepareData, since doPrepareData and
        // getPrepareDataCount read it. Example: last 100, today 101 gives changed = true and last
        // = 101; a second call the same day sees 101 == 101 and leaves changed false.
        mPpdToday = STimestamp.getDepoch();
        mPpdDateChanged = false;
        if (mPpdToday != mPpdLast) {
            mPpdDateChanged = true;
            mPpdLast = mPpdToday;
        }
        super.prepareData(activity, queryCallback);
    }

    /**
     * Counts rows still needing timestamp migration per table, using the base class helper with
     * the destination column names.
     */
    private int getFixEpochDataCount(final SDbQuery dbq) {
        if (dbq == null) {
            return 0;
        }
        final List<String> fields = new ArrayList<>();
        fields.add("cre_at");
        fields.add("upd_at");
        int total =
            getFixEpochDataCount(dbq, TBL_PLANS, fields) +
            getFixEpochDataCount(dbq, TBL_STATS, fields) +
            getFixEpochDataCount(dbq, TBL_CATEGORIES, fields);
        // "fin_at" is appended only after the first three tables are counted, so only the tasks
        // table is checked for it.
        fields.add("fin_at");
        return total + getFixEpochDataCount(dbq, TBL_TASKS, fields);
    }

    /**
     * The source and destination lists are paired by position: created_at feeds cre_at and
     * updated_at feeds upd_at for every table. Tasks also get done_at into fin_at, appended to
     * both lists just before the tasks call so the pairing holds.
     */
    private void fixEpochData(final SDbQuery dbq) {
        if (dbq == null) {
            return;
        }
        List<String> fieldsSrc = new ArrayList<>();
        fieldsSrc.add("created_at");
        fieldsSrc.add("updated_at");
        List<String> fieldsDst = new ArrayList<>();
        fieldsDst.add("cre_at");
        fieldsDst.add("upd_at");
        fixEpochData(dbq, TBL_PLANS, fieldsSrc, fieldsDst);
        fixEpochData(dbq, TBL_STATS, fieldsSrc, fieldsDst);
        fixEpochData(dbq, TBL_CATEGORIES, fieldsSrc, fieldsDst);
        fieldsSrc.add("done_at");
        fieldsDst.add("fin_at");
        fixEpochData(dbq, TBL_TASKS, fieldsSrc, fieldsDst);
    }

    /**
     * On a new date, creates missing task rows for every active plan up to today, then refreshes
     * the status controller and the reminders. It stores today as the last check-in depoch, which
     * queryWidgetTasks compares before deciding to repeat this pass.
     */
    private void checkInWithNewDate(final SDbQuery dbq, final int today) {
        if (dbq == null) {
            return;
        }
        if (mCheckingIn) {
            return;
        }
        mCheckingIn = true;
        // Uses each plan's begin, end and repeat as held in mActivePlans, so those maps must
        // already be loaded.
        for (int idx = 0; idx < mActivePlans.size(); idx ++) {
            checkPlanTasks(dbq, mActivePlans.valueAt(idx), today);
        }
        SStatusController.major().prepare(today);
        loadNotifyItems();
        Configs.setLastCheckInDepoch(today);
        mCheckingIn = false;
    }

    private int getChkInWithNewDateCnt(final SDbQuery dbq, final int today) {
        if (dbq == null) {
            return 0;
        }
        // Estimates the check-in work from the newest task depoch in the table; with no tasks at
        // all it reports 0.
        int lastDp = dbq.table(TBL_TASKS).max("depoch", STimestamp.depNull());
        if (STimestamp.isDepNull(lastDp)) {
            return 0;
        }
        // Estimate is the days elapsed times the number of active plans. Example: newest task 95,
        // today 100, 4 active plans gives 20; a newest task after today gives a negative product,
        // which is clamped to 0.
        lastDp = (today - lastDp) * mActivePlans.size();
        return (lastDp >= 0) ? lastDp : 0;
    }

    /**
     * Brings one plan's task rows up to today. Plans that begin after today are left alone.
     */
    private void checkPlanTasks(final SDbQuery dbq, final QPlan plan, final int today) {
        if (dbq == null) {
            return;
        }
        if (plan == null) {
            return;
        }
        if (plan.begin > today) {
            return;
        }
        SDbQuery.Query query = dbq.table(TBL_TASKS).
                where("plan_id", "=", ""+plan.id).
                where("depoch", ">=", ""+plan.begin);
        // A plan whose end is not after its begin is open-ended, so the search for its newest task
        // has no upper bound.
        if (plan.end > plan.begin) {
            query = query.where("depoch", "<=", ""+plan.end);
        }
        // maxDp is the newest task depoch inside the plan's range, or depNull() when the plan has
        // none there.
        final int maxDp = query.max("depoch", STimestamp.depNull());
        // Normalizes an end before begin to begin on the passed plan object itself, which may be
        // the instance held in mActivePlans.
        if (plan.end < plan.begin) {
            plan.end = plan.begin;
        }
        // end_new is the last due depoch so far, min(end, today). Example: begin 10, end 20, today
        // 15 gives 15; today 25 gives 20.
        final int end_new = (plan.end < today) ? plan.end : today;
        if (plan.repeat == QPlan.REPEAT_TYPE_ONE_TIME) {
            /*
             * a plan without repeat keeps a single task: an unfinished one
             * is moved forward to the latest due day, a finished one stays.
             */
            int dp = end_new;
            // With no task in range, dp stays end_new. Because plans beginning after today
            // returned earlier, a new task is placed on the last due depoch.
            if (STimestamp.isDepNull(maxDp)) {
                if (today < plan.begin) {
                    dp = STimestamp.depNull();
                }
            } else {
                // Example: begin 10, end 20, today 15, unfinished task at 12: 12 < 20 and 12 < 15,
                // so the row at 12 is deleted and one is added at 15. A finished task, or one
                // already at the end or at end_new, clears dp so nothing is added. For an
                // open-ended plan end equals begin, so its task never moves past begin.
                if (STimestamp.ISNULL(getTaskDoneAt(dbq, maxDp, plan)) &&
                    (maxDp < plan.end) && (maxDp < end_new)) {
                    delTaskAt(dbq, maxDp, plan);
                } else {
                    dp = STimestamp.depNull();
                }
            }
            // getTaskAt guards against a second row on the target depoch, for example when the
            // existing task already sits there.
            if (!STimestamp.isDepNull(dp)) {
                QTask t = getTaskAt(dbq, dp, plan);
                if (t == null) {
                    addTask(dbq, dp, plan);
                }
            }
        } else {
            /* update the plan which have repeat */
            int dp = dbq.table(TBL_TASKS).
                    where("plan_id", "=", ""+plan.id).
                    max("depoch", STimestamp.depNull());
            // Resumes from the plan's newest task anywhere, or from begin when it has none. Since
            // the newest task lies on dp itself, the fetched map contains it and no duplicate is
            // made there.
            if (STimestamp.isDepNull(dp))
                dp = plan.begin;
            // A bounded plan whose end lies beyond dp stops at min(end, today); otherwise the loop
            // runs to today. Example: begin 10, end 20, newest task 13, today 25 scans 13..20;
            // with end 10 (open) and today 16 it scans 13..16.
            int last = today;
            if (plan.end > dp) {
                last = end_new;
            }
            // Fetches existing rows once for the whole span and tests each depoch against that map
            // instead of querying per depoch.
            SparseArray<QTask> tasks = getTasksBetween(dbq, dp, last, plan);
            for (; dp <= last; dp++) {
                QTask t = tasks.get(dp);
                if ((t == null) && plan.hasArrangements(dp)) {
                    addTask(dbq, dp, plan);
                }
            }
        }
    }

    /**
     * Light variant of makeTask that reads only id, depoch and fin_at. It does no plan lookup, so
     * unlike makeTask it never deletes a row.
     */
    private QTask makeTaskBrief(final SDbQuery dbq,
                                final HashMap<String, String> item) {
        if (dbq == null) {
            return null;
        }
        if (item == null) {
            return null;
        }

        QTask t = new QTask();

        t.id = mapGetInt(item, "id");
        t.depoch = mapGetDepoch(item, "depoch");
        t.doneAt = mapGetTime(item, "fin_at");

        return t;
    }

    /**
     * Builds a full task and resolves its plan through getPlan. When the plan cannot be resolved
     * or has no category, the task row is deleted and null is returned, so any caller reading
     * tasks may remove orphan rows as a side effect and must accept null.
     */
    private QTask makeTask(final SDbQuery dbq,
                           final HashMap<String, String> item) {
        if (dbq == null) {
            return null;
        }
        if (item == null) {
            return null;
        }

        QTask t = new QTask();

        t.id = mapGetInt(item, "id");
        t.usrId = mapGetInt(item, "usr_id");

        QPlan plan = getPlan(dbq, mapGetInt(item, "plan_id"));
        if ((plan == null) || (plan.category == null)) {
            delTask(dbq, t);
            return null;
        }

        // categoryId comes from the plan's current category, not the row's cat_id column.
        t.plan = new QPlan(plan);
        t.categoryId = plan.category.id;
        t.depoch = mapGetDepoch(item, "depoch");
        t.note = mapGet(item, "note");
        t.doneAt = mapGetTime(item, "fin_at");
        t.chkCnt = mapGetInt(item, "chk_cnt");
        t.flag = mapGet(item, "flag");
        t.createdAt = mapGetTime(item, "cre_at");
        t.updatedAt = mapGetTime(item, "upd_at");

        return t;
    }

    /**
     * Has no "id" key, so the same map serves inserts and updates by id. A task without a plan or
     * category is stored with plan_id and cat_id 0. Real times go to fin_at, cre_at and upd_at,
     * while the older NOT NULL columns receive "0" and notified is always "false".
     */
    private HashMap<String, String> makeTaskItem(final QTask task) {
        HashMap<String, String> item = new HashMap<>();

        item.put("usr_id", "" + task.usrId);
        int planId = 0, categoryId = 0;
        if (task.plan != null) {
            planId = task.plan.id;
            if (task.plan.category != null) {
                categoryId = task.plan.category.id;
            }
        }
        item.put("plan_id", "" + planId);
        item.put("cat_id", "" + categoryId);
        item.put("depoch", ""+task.depoch);
        item.put("note", task.note);
        item.put("fin_at", ""+task.doneAt);
        item.put("done_at", "0");
        item.put("chk_cnt", "" + task.chkCnt);
        item.put("notified", "false");
        item.put("flag", task.flag);
        item.put("cre_at", ""+task.createdAt);
        item.put("upd_at", ""+task.updatedAt);
        item.put("created_at", "0");
        item.put("updated_at", "0");

        return item;
    }

    interface QueryTaskCallback {
        void onDone(final QTask task);
    }

    /**
     * Delivers the task with the given id, or null when the row is missing, its plan is gone (the
     * row is then deleted), or the query fails.
     */
    void queryTask(final int taskId, final QueryTaskCallback callback) {
        query("queryTask", dbq -> {
            HashMap<String, String> item = dbq.table(TBL_TASKS).
                    where("id", "=", ""+taskId).
                    first();
            return makeTask(dbq, item);
        }, (code, result) -> {
            QTask t = null;
            if ((code == 0) && (result instanceof QTask)) {
                t = (QTask)result;
            }
            if (callback != null) {
                callback.onDone(t);
            }
        });
    }

    /**
     * Returns the first row for this plan on this depoch as a full task, or null.
     */
    private QTask getTaskAt(final SDbQuery dbq, final int depoch, final QPlan plan) {
        if (dbq == null) {
            return null;
        }

        if (plan != null) {
            HashMap<String, String> item = dbq.table(TBL_TASKS).
                    where("plan_id", "=", ""+plan.id).
                    where("depoch", "=", ""+depoch).
                    first();
            return makeTask(dbq, item);
        }

        return null;
    }

    /**
     * Reads a task's fin_at. For repeating plans the row is matched by depoch, but a one-time plan
     * ignores depoch and reads whichever row of the plan the query returns, since such a plan
     * keeps a single task. When no row matches, Long.parseLong fails on the null value and NULL()
     * is returned.
     */
    private long getTaskDoneAt(final SDbQuery dbq, final int depoch, final QPlan plan) {
        if (dbq == null) {
            return STimestamp.NULL();
        }

        if ((plan == null) || (STimestamp.isDepNull(depoch))) {
            return STimestamp.NULL();
        }

        String doneAt;
        SDbQuery.Query query = dbq.table(TBL_TASKS).
                where("plan_id", "=", ""+plan.id);
        if (plan.repeat != QPlan.REPEAT_TYPE_ONE_TIME) {
            query = query.where("depoch", "=", ""+depoch);
        }
        doneAt = query.value("fin_at");
        try {
            return Long.parseLong(doneAt);
        } catch (Exception e) {
            log("Exception: " + e.getMessage());
            return STimestamp.NULL();
        }
    }

    /**
     * Inserts an empty task for the plan on the given depoch and registers it. The status
     * controller is notified for that depoch and appendStat creates the plan's stat row (planned
     * 1, completed 0) if none exists. When the returned id does not parse, the task keeps its
     * default id but the stat and status steps still run.
     */
    private QTask addTask(final SDbQuery dbq, final int depoch, final QPlan plan) {
        if (dbq == null) {
            return null;
        }

        if (plan == null) {
            return null;
        }
        if (plan.category == null) {
            return null;
        }

        if (STimestamp.isDepNull(depoch)) {
            return null;
        }

        QTask t = new QTask();
        t.depoch = depoch;
        t.plan = plan;
        t.categoryId = plan.category.id;

        HashMap<String, String> item = makeTaskItem(t);
        String id = dbq.table(TBL_TASKS).insert(item);
        try {
            t.id = Integer.parseInt(id);
        } catch (Exception e) {
            log("Exception:" + e.getMessage());
        }

        SStatusController.major().update(dbq, depoch);
        appendStat(dbq, depoch, plan);

        return t;
    }

    /**
     * Inserts the task when its id is not positive and otherwise updates the row with that id. An
     * unfinished task without a depoch is dated today. The callback fires whatever the outcome,
     * and nothing happens beyond the callback when the task or its plan is null.
     */
    void saveTask(final QTask task, final ActionCallback callback) {
        query(dbq -> {
            if (task == null) {
                return null;
            }
            if (task.plan == null) {
                return null;
            }

            if (STimestamp.isDepNull(task.depoch) && !task.isFinished()) {
                task.depoch = STimestamp.getDepoch();
            }

            HashMap<String, String> item = makeTaskItem(task);

            if (task.id <= 0) {
                String id = dbq.table(TBL_TASKS).insert(item);
                try {
                    task.id = Integer.parseInt(id);
                    log("saveTask done: " + task.id);
                } catch (Exception e) {
                    log("Exception:" + e.getMessage());
                }
            } else {
                dbq.table(TBL_TASKS).
                        where("id", "=", ""+task.id).
                        update(item);
            }
            if (task.plan != null) {
                // Re-sorts the plan between the active and finished maps, since saving a task (for
                // example finishing a one-time task) can change isFinished.
                final int today = STimestamp.getDepoch();
                long doneAt = getTaskDoneAt(dbq, today, task.plan);
                if (task.plan.isFinished(today, doneAt)) {
                    mActivePlans.remove(task.plan.id);
                    mFinishedPlans.put(task.plan.id, task.plan);
                } else {
                    mFinishedPlans.remove(task.plan.id);
                    mActivePlans.put(task.plan.id, task.plan);
                }
            }
            // A finished one-time task ends its plan, so the plan's reminder is dropped.
            if (task.isFinished() && (task.plan != null) && (task.plan.repeat == QPlan.REPEAT_TYPE_ONE_TIME)) {
                SNotifyController.getInstance().del(task.plan.id);
            }

            SStatusController.major().update(dbq, task.depoch);
            // Sets completed to 1 or 0 on the existing stat row of this plan and depoch, keeping
            // the stats in line with the saved state.
            modifyStat(dbq, task);
            return null;
        }, (code, result) -> {
            if (callback != null) {
                callback.onDone();
            }
        });
    }

    /**
     * Notifies the status controller for the task's depoch, deletes the row by id, then removes
     * the plan's stat row for that depoch; without a plan and category only the delete and notify
     * take effect.
     */
    private void delTask(final SDbQuery dbq, final QTask task) {
        if (dbq == null) {
            return;
        }

        if (task == null) {
            return;
        }

        SStatusController.major().update(dbq, task.depoch);
        dbq.table(TBL_TASKS).
                where("id", "=", "" + task.id).
                delete();

        withdrawStat(dbq, task.depoch, task.plan);
    }

    /**
     * Same as delTask, but selects the row by plan and depoch instead of by id.
     */
    private void delTaskAt(final SDbQuery dbq, final int depoch, final QPlan plan) {
        if (dbq == null) {
            return;
        }

        if ((plan == null) || (STimestamp.isDepNull(depoch))) {
            return;
        }

        SStatusController.major().update(dbq, depoch);
        dbq.table(TBL_TASKS).
                where("plan_id", "=", ""+plan.id).
                where("depoch", "=", ""+depoch).
                delete();

        withdrawStat(dbq, depoch, plan);
    }

    /**
     * Shared by the batch delete helpers. The id and depoch of every matching row are read before
     * query.delete(), because the rows are gone afterwards. Each distinct depoch then gets one
     * status update and one stat withdrawal.
     */
    private void handleBatchDeletion(final SDbQuery dbq, final SDbQuery.Query query,
                                          final QPlan plan) {
        if (query == null) {
            return;
        }

        final List<String> fields = new ArrayList<>();
        fields.add("id");
        fields.add("depoch");

        final List<HashMap<String, String>> records = query.get(fields);

        query.delete();

        // Keys of a SparseIntArray are unique and ordered, so duplicates collapse: rows at 12, 12
        // and 14 lead to updates for 12 and 14 only.
        final SparseIntArray depList = new SparseIntArray();

        if (records != null) {
            for (HashMap<String, String> record : records) {
                final int id = mapGetInt(record, "id");
                final int depoch = mapGetDepoch(record, "depoch");
                depList.put(depoch, depoch);
            }
        }

        for (int idx = 0; idx < depList.size(); idx ++) {
            final int dp = depList.keyAt(idx);
            SStatusController.major().update(dbq, dp);
            withdrawStat(dbq, dp, plan);
        }
    }

    private void delTasksNotInRange(final SDbQuery dbq, final QPlan plan, final int from, final int to) {
        if (dbq == null) {
            return;
        }

        if ((plan == null) || (STimestamp.isDepNull(from))) {
            return;
        }

        SDbQuery.Query query = dbq.table(TBL_TASKS).
                where("plan_id", "=", ""+plan.id);

        // For a bounded range (to > from), rows before from or after to are deleted, and the
        // parentheses keep the plan filter applying to both sides of the OR. Example: from 10, to
        // 20 deletes 9 and 21 but keeps 10..20. An open-ended plan only loses rows before from.
        if (to > from) query = query.parenthesisOpen().where("depoch", "<", ""+from).orWhere("depoch", ">", ""+to).parenthesisClose();
        else query = query.where("depoch", "<", ""+from);

        handleBatchDeletion(dbq, query, plan);
    }

    /**
     * Removes every task of a plan. The plan is looked up before deletion so handleBatchDeletion
     * can find the stats to withdraw, which is why doDelPlan calls this before removing the plan
     * row.
     */
    private void delPlanTasks(final SDbQuery dbq, final int planId) {
        if (dbq == null) {
            return;
        }

        SDbQuery.Query query = dbq.table(TBL_TASKS).
                where("plan_id", "=", ""+planId);

        handleBatchDeletion(dbq, query, getPlan(dbq, planId));
    }

    /**
     * Deletes all of a plan's task rows except the one with exceptTaskId, withdrawing their stats.
     */
    private void removeAllPlanTasksExcept(final SDbQuery dbq, final QPlan plan, final int exceptTaskId) {
        if (dbq == null) {
            return;
        }

        if (plan == null) {
            return;
        }

        SDbQuery.Query query = dbq.table(TBL_TASKS).
                where("plan_id", "=", ""+plan.id).
                where("id", "!=", ""+exceptTaskId);

        handleBatchDeletion(dbq, query, plan);
    }

    /**
     * Returns the plan's task with the highest depoch, or null when it has none or makeTask drops
     * it.
     */
    private QTask getPlanLastTask(final SDbQuery dbq, final int planId) {
        if (dbq == null) {
            return null;
        }

        SDbQuery.Query query = dbq.table(TBL_TASKS).
                where("plan_id", "=", ""+planId).
                orderBy("depoch", "desc");

        HashMap<String, String> item = query.first();
        return makeTask(dbq, item);
    }

    interface QueryTasksCallback {
        void onDone(final List<QTask> list);
    }

    /**
     * Lists the tasks shown for one depoch, optionally for one category. The callback receives
     * null when no plan rows exist at all, as distinct from an empty list for a depNull() depoch.
     */
    void queryTasks(final int depoch,
                    final Category category,
                    final QueryTasksCallback callback) {
        query(dbq -> {
            if (noPlansYet(dbq)) {
                return null;
            }

            List<QTask> list = new ArrayList<>();
            if (STimestamp.isDepNull(depoch)) {
                return list;
            }

            SDbQuery.Query query = dbq.table(TBL_TASKS).
                    where("depoch", "=", ""+depoch);
            if (category != null) {
                query = query.where("cat_id", "=", ""+category.id);
            }
            final List<HashMap<String, String>> items =
                    query.orderBy("cre_at", "asc").get();
            if (items != null) {
                for (HashMap<String, String> item : items) {
                    list.add(makeTask(dbq, item));
                }
            }

            // For today and earlier, only stored rows are shown.
            if (depoch <= STimestamp.getDepoch(STimestamp.getCurEpoch())) {
                QTask.sort(list);
                return list;
            }

            // For a future depoch, stored rows are reconciled with the active plans scheduled that
            // day.
            final SparseArray<QPlan> plans;
            if (category == null) {
                plans = getPlans(depoch);
            } else {
                plans = getPlans(depoch, category.id);
            }

            // Walks backwards so removing by index does not skip entries. It drops tasks whose
            // plan is not scheduled that day and deletes each matched plan from the candidates, so
            // only plans without a row remain afterwards.
            for (int idx = list.size() - 1; idx >= 0; idx--) {
                final QTask t = list.get(idx);
                if ((t == null) || (t.plan == null)) {
                    list.remove(idx);
                    continue;
                }
                if (plans.get(t.plan.id) == null) {
                    list.remove(idx);
                    continue;
                }
                plans.delete(t.plan.id);
            }

            // Each remaining scheduled plan gets an unsaved placeholder task on that depoch; it is
            // never inserted and keeps QTask's default id.
            for (int idx = 0; idx < plans.size(); idx++) {
                final QPlan p = plans.valueAt(idx);
                if ((p == null) || (p.category == null)) {
                    continue;
                }
                QTask t = new QTask();
                t.plan = new QPlan(p);
                t.categoryId = p.category.id;
                t.depoch = depoch;
                list.add(t);
            }

            QTask.sort(list);
            return list;
        }, (code, result) -> {
            List<QTask> list = null;
            if ((code == 0) && (result instanceof List)) {
                list = (List<QTask>)result;
            }
            if (callback != null) {
                callback.onDone(list);
            }
        });
    }

    /**
     * Loads all tasks between from and to in one query and groups them by depoch, each with its
     * plan and fin_at, for the stat builders. Every row's plan is resolved through getPlan.
     */
    private SparseArray<List<QTask>> getTasksListForStat(final SDbQuery dbq, final int from, final int to) {
        SparseArray<List<QTask>> list = new SparseArray<>();

        if (dbq == null) {
            return list;
        }

        if ((STimestamp.isDepNull(from)) || (STimestamp.isDepNull(to))) {
            return list;
        }

        final List<String> fields = new ArrayList<>();
        fields.add("depoch");
        fields.add("plan_id");
        fields.add("fin_at");

        final List<HashMap<String, String>> items = dbq.table(TBL_TASKS).
                where("depoch", ">=", ""+from).
                where("depoch", "<=", ""+to).
                get(fields);
        if (items == null) {
            return list;
        }

        for (HashMap<String, String> item : items) {
            int depoch = mapGetDepoch(item, "depoch");
            if (STimestamp.isDepNull(depoch)) {
                continue;
            }
            List<QTask> subList = list.get(depoch);
            if (subList == null) {
                subList = new ArrayList<>();
                list.put(depoch, subList);
            }
            QTask t = new QTask();
            t.depoch = depoch;
            t.plan = getPlan(dbq, mapGetInt(item, "plan_id"));
            t.doneAt = mapGetTime(item, "fin_at");
            subList.add(t);
        }

        return list;
    }

    /**
     * Returns the plan's tasks in [from, to] keyed by depoch; if two rows share a depoch the later
     * one replaces the earlier. makeTask may delete orphan rows here as well.
     */
    private SparseArray<QTask> getTasksBetween(final SDbQuery dbq, final int from, final int to, final QPlan plan) {
        SparseArray<QTask> tasks = new SparseArray<>();

        if (dbq == null) {
            return tasks;
        }

        if ((plan == null) || (STimestamp.isDepNull(from)) || (STimestamp.isDepNull(to))) {
            return tasks;
        }

        final List<HashMap<String, String>> result = dbq.table(TBL_TASKS).
                where("plan_id", "=", ""+plan.id).
                where("depoch", ">=", ""+from).
                where("depoch", "<=", ""+to).
                get();
        if (result == null) {
            return tasks;
        }

        for (HashMap<String, String> item : result) {
            QTask t = makeTask(dbq, item);
            if ((t == null) || (STimestamp.ISNULL(t.depoch))) {
                continue;
            }
            tasks.put(t.depoch, t);
        }

        return tasks;
    }

    interface QueryPlanTaskBriefsCallback {
        void onDone(final SparseArray<QTask> tasks);
    }

    /**
     * Delivers the plan's brief tasks keyed by depoch, or null on failure.
     */
    void queryPlanTaskBriefs(final QPlan plan, final QueryPlanTaskBriefsCallback callback) {
        query(dbq -> getPlanTaskBriefs(dbq, plan), (code, result) -> {
            SparseArray<QTask> tasks = null;
            if ((code == 0) && (result instanceof SparseArray)) {
                tasks = (SparseArray<QTask>)result;
            }
            if (callback != null) {
                callback.onDone(tasks);
            }
        });
    }

    /**
     * Id, depoch and fin_at of every task of the plan, keyed by depoch, with the plan and its
     * category id attached. plan.category must be non-null, since its id is read for each row.
     */
    private SparseArray<QTask> getPlanTaskBriefs(final SDbQuery dbq, final QPlan plan) {
        SparseArray<QTask> briefs = new SparseArray<>();

        if (dbq == null) {
            return briefs;
        }

        if (plan == null) {
            return briefs;
        }

        final List<String> fields = new ArrayList<>();
        fields.add("id");
        fields.add("depoch");
        fields.add("fin_at");
        final List<HashMap<String, String>> result = dbq.table(TBL_TASKS).
                where("plan_id", "=", ""+plan.id).
                orderBy("depoch", "asc").
                get(fields);
        if (result == null) {
            return briefs;
        }

        for (HashMap<String, String> item : result) {
            QTask t = makeTaskBrief(dbq, item);
            if (t == null) {
                continue;
            }
            t.plan = plan;
            t.categoryId = plan.category.id;
            briefs.put(t.depoch, t);
        }

        return briefs;
    }

    /**
     * Counts finished rows (fin_at above NULL()) on the depoch whose plan is among the candidates.
     * Each row counts separately, so two finished rows of one plan count twice.
     */
    @SuppressWarnings("SameParameterValue")
    private int getDoneTasksNum(final SDbQuery dbq, final int depoch, SparseArray<QPlan> candidates) {
        if (dbq == null) {
            return 0;
        }

        if ((candidates == null) || (candidates.size() <= 0) ||
                                    (STimestamp.isDepNull(depoch))) {
            return 0;
        }

        int cnt = 0;
        final List<String> fields = new ArrayList<>();
        fields.add("plan_id");
        final List<HashMap<String, String>> tasks = dbq.table(TBL_TASKS).
                where("depoch", "=", ""+depoch).
                where("fin_at", ">", ""+STimestamp.NULL()).
                get(fields);
        if (tasks == null) {
            return 0;
        }

        for (HashMap<String, String> task : tasks) {
            if ((task == null) || (candidates.get(mapGetInt(task, "plan_id")) == null)) {
                continue;
            }
            cnt++;
        }

        return cnt;
    }

    /**
     * Rebuilds the active and finished maps from all non-archived plan rows, classifying each with
     * its done time for today. mCategories must already be loaded, and mBufferedPlans is left as
     * it is.
     */
    private void loadAllPlans(final SDbQuery dbq, final int today) {
        if (dbq == null)
            return;
        mActivePlans.clear();
        mFinishedPlans.clear();
        final List<HashMap<String, String>> plans = dbq.table(TBL_PLANS).
                where("archived", "=", "false").
                get();
        if (plans != null) {
            for (HashMap<String, String> plan : plans) {
                QPlan p = makePlan(plan);
                if (p == null) {
                    continue;
                }
                long doneAt = getTaskDoneAt(dbq, today, p);
                if (p.isFinished(today, doneAt)) {
                    mFinishedPlans.put(p.id, p);
                } else {
                    mActivePlans.put(p.id, p);
                }
            }
        }
    }

    /**
     * Active plans scheduled on the depoch according to hasArrangements.
     */
    private SparseArray<QPlan> getPlans(final int depoch) {
        SparseArray<QPlan> plans = new SparseArray<>();

        if (STimestamp.isDepNull(depoch)) {
            return plans;
        }

        for (int idx = 0; idx < mActivePlans.size(); idx++) {
            final QPlan p = mActivePlans.valueAt(idx);
            if (p == null) {
                continue;
            }
            if (p.hasArrangements(depoch)) {
                plans.put(p.id, p);
            }
        }

        return plans;
    }

    /**
     * As getPlans(depoch), but a positive catId limits the result to that category; 0 or below
     * means every category.
     */
    private SparseArray<QPlan> getPlans(final int depoch, final int catId) {
        SparseArray<QPlan> plans = new SparseArray<>();

        if (STimestamp.isDepNull(depoch)) {
            return plans;
        }

        for (int idx = 0; idx < mActivePlans.size(); idx++) {
            final QPlan p = mActivePlans.valueAt(idx);
            if ((p == null) || (p.category == null)) {
                continue;
            }
            if ((catId > 0) && (p.category.id != catId)) {
                continue;
            }
            if (p.hasArrangements(depoch)) {
                plans.put(p.id, p);
            }
        }

        return plans;
    }

    /**
     * Like getPlans(depoch, catId) but over active and finished plans together. One index walks
     * both maps: with 3 active and 2 finished, idx 0..2 reads active and idx 3..4 reads finished
     * positions 0..1.
     */
    private SparseArray<QPlan> getPlansForStat(final int depoch, final int catId) {
        SparseArray<QPlan> plans = new SparseArray<>();

        if (STimestamp.isDepNull(depoch)) {
            return plans;
        }

        for (int idx = 0; idx < mActivePlans.size() + mFinishedPlans.size(); idx++) {
            final QPlan p;
            if (idx < mActivePlans.size()) {
                p = mActivePlans.valueAt(idx);
            } else {
                p = mFinishedPlans.valueAt(idx - mActivePlans.size());
            }
            if ((p == null) || (p.category == null)) {
                continue;
            }
            if ((catId > 0) && (p.category.id != catId)) {
                continue;
            }
            if (p.hasArrangements(depoch)) {
                plans.put(p.id, p);
            }
        }

        return plans;
    }

    /**
     * Builds a plan from a row. A category id missing from mCategories gets a new empty Category,
     * so a plan built here never has a null category.
     */
    private QPlan makePlan(final HashMap<String, String> item) {
        if (item == null) {
            return null;
        }

        QPlan p = new QPlan();
        p.id = mapGetInt(item, "id");
        p.usrId = mapGetInt(item, "usr_id");
        p.archived = mapGetBool(item, "archived");
        p.archivedAt = mapGetTime(item, "archived_at");
        p.bg = mapGetInt(item, "bg");
        p.title = mapGet(item, "title");
        final int categoryId = mapGetInt(item, "cat_id");
        final Category c = mCategories.get(categoryId);
        p.category = (c != null) ? c : new Category();
        p.begin = mapGetDepoch(item, "begin");
        p.end = mapGetDepoch(item, "end");
        p.repeat = mapGetInt(item, "repeat");
        p.repeatVal = mapGetInt(item, "repeat_val");
        p.note = mapGet(item, "note");
        p.remind = mapGetBool(item, "remind");
        p.remindClock = mapGetInt(item, "remind_clock");
        p.remindTone = mapGetInt(item, "remind_tone");
        p.liked = mapGetBool(item, "liked");
        p.flag = mapGet(item, "flag");
        p.createdAt = mapGetTime(item, "cre_at");
        p.updatedAt = mapGetTime(item, "upd_at");

        return p;
    }

    /**
     * True when the plans table has no row at all, archived ones included, or without a query
     * object.
     */
    private boolean noPlansYet(final SDbQuery dbq) {
        if (dbq == null) {
            return true;
        }
        return dbq.table(TBL_PLANS).value("id") == null;
    }

    /**
     * Returns the cached plan objects themselves, optionally filtered by category id; a null
     * category returns them all.
     */
    List<QPlan> getFinishedPlans(final Category category) {
        List<QPlan> list = new ArrayList<>();
        for (int i = 0; i < mFinishedPlans.size(); i ++) {
            QPlan plan = mFinishedPlans.valueAt(i);
            if ((category == null) || ((plan.category != null) && (plan.category.id == category.id))) {
                list.add(plan);
            }
        }
        return list;
    }

    /**
     * Same as getFinishedPlans, over the active map.
     */
    List<QPlan> getActivePlans(final Category category) {
        List<QPlan> list = new ArrayList<>();
        for (int i = 0; i < mActivePlans.size(); i ++) {
            QPlan plan = mActivePlans.valueAt(i);
            if ((category == null) || ((plan.category != null) && (plan.category.id == category.id))) {
                list.add(plan);
            }
        }
        return list;
    }

    interface QueryArchivedPlansCallback {
        void onDone(final List<QPlan> plans, final SparseIntArray completeCounts);
    }

    /**
     * Loads archived plans sorted by title, optionally by category, with each plan's total of
     * completed stats. The callback always receives non-null values, empty ones on failure.
     */
    void queryArchivedPlans(final Category category, final int yyyymmdd, final int sortMethod,
                            final QueryArchivedPlansCallback callback) {
        query(dbq -> {
            QueryArchivedPlansRes res = new QueryArchivedPlansRes();

            res.completeCounts = getPlanCompletedCounts(dbq);

            SDbQuery.Query query = dbq.table(TBL_PLANS).
                    where("archived", "=", "true");
            if (category != null) {
                query = query.where("cat_id", "=", ""+category.id);
            }

            final List<HashMap<String, String>> items =
                    query.orderBy("title", "asc").get();

            // Every archived row becomes a plan, its category looked up in mCategories.
            for (HashMap<String, String> item : items) {
                final QPlan p = makePlan(item);
                res.plans.add(p);
            }
            return res;
        }, (code, result) -> {
            List<QPlan> plans = new ArrayList<>();
            SparseIntArray completeCounts = new SparseIntArray();
            if ((code == 0) && (result instanceof QueryArchivedPlansRes)) {
                final QueryArchivedPlansRes res = (QueryArchivedPlansRes)result;
                plans = res.plans;
                if (res.completeCounts != null) {
                    completeCounts = res.completeCounts;
                }
            }
            if (callback != null) {
                callback.onDone(plans, completeCounts);
            }
        });
    }

    /**
     * Sums stats.completed per plan_id, read back from the "completed_sum" column. Example: stat
     * rows for plan 5 with completed 1, 0, 1 give 5 -> 2.
     */
    @SuppressWarnings("unchecked")
    private SparseIntArray getPlanCompletedCounts(final SDbQuery dbq) {
        SparseIntArray counts = new SparseIntArray();
        if (dbq == null) {
            return counts;
        }

        final List<HashMap<String, String>> res =
                dbq.table(TBL_STATS).
                groupBy("plan_id").
                sumList("completed");
        if (res == null) {
            return counts;
        }
        for (HashMap<String, String> item : res) {
            counts.put(mapGetInt(item, "plan_id"), mapGetInt(item,"completed_sum"));
        }

        return counts;
    }

    interface QueryPlanCallback {
        void onDone(final QPlan plan);
    }

    void queryPlan(final int planId, final QueryPlanCallback callback) {
        query(dbq -> getPlan(dbq, planId), (code, result) -> {
            QPlan plan = null;
            if ((code == 0) && (result instanceof QPlan)) {
                plan = (QPlan)result;
            }
            if (callback != null) {
                callback.onDone(plan);
            }
        });
    }

    /**
     * Reads through the mBufferedPlans cache. Archived plans are still returned but not cached, so
     * each request for one queries again.
     */
    private QPlan getPlan(final SDbQuery dbq, final int planId) {
        QPlan p = mBufferedPlans.get(planId);
        if (p != null) {
            return p;
        }

        if (dbq == null) {
            return null;
        }

        final HashMap<String, String> item = dbq.table(TBL_PLANS).
                where("id", "=", ""+planId).
                first();
        p = makePlan(item);
        if ((p != null) && !p.archived) {
            mBufferedPlans.put(p.id, p);
            log("getPlan mBufferedPlans: " + mBufferedPlans.size());
        }
        return p;
    }

    /**
     * Column map for insert or update by id; plan.category must be non-null.
     */
    private HashMap<String, String> makePlanItem(final QPlan plan) {
        HashMap<String, String> item = new HashMap<>();

        item.put("usr_id", ""+plan.usrId);
        item.put("archived", ""+plan.archived);
        item.put("archived_at", ""+plan.archivedAt);
        item.put("bg", ""+plan.bg);
        item.put("title", plan.title);
        item.put("cat_id", ""+plan.category.id);
        item.put("begin", ""+plan.begin);
        item.put("end", ""+plan.end);
        item.put("repeat", ""+plan.repeat);
        item.put("repeat_val", ""+plan.repeatVal);
        item.put("note", plan.note);
        item.put("remind", ""+plan.remind);
        item.put("remind_clock", ""+plan.remindClock);
        item.put("remind_tone", ""+plan.remindTone);
        item.put("liked", ""+plan.liked);
        item.put("flag", plan.flag);
        item.put("cre_at", "" + plan.createdAt);
        item.put("upd_at", "" + plan.updatedAt);
        item.put("created_at", "0");
        item.put("updated_at", "0");

        return item;
    }

    /**
     * Inserts the plan, assigns its new id, caches it and classifies it with no done time. It then
     * backfills one task per scheduled depoch from begin through today, so a daily plan beginning
     * two days ago gets three tasks and one beginning later gets none. A null plan returns before
     * the callback is ever called.
     */
    void addPlan(final QPlan plan, final ActionCallback callback) {
        if (plan == null) {
            return;
        }

        query(dbq -> {
            log("addPlan " + plan.title);

            HashMap<String, String> item = makePlanItem(plan);
            String id = dbq.table(TBL_PLANS).insert(item);

            log("strId " + id);
            log(id);
            try {
                plan.id = Integer.parseInt(id);
                log("addPlan done: " + plan.id);
                if (!plan.archived) {
                    mBufferedPlans.put(plan.id, plan);
                    log("addPlan mBufferedPlans: " + mBufferedPlans.size());
                }
                int today = STimestamp.getDepoch();
                // A new plan has no task, so NULL() stands in for the done time when classifying
                // it.
                if (plan.isFinished(today, STimestamp.NULL())) {
                    mFinishedPlans.put(plan.id, plan);
                } else {
                    mActivePlans.put(plan.id, plan);
                }
                for (int begin = plan.begin; begin <= today; begin ++) {
                    if (!plan.hasArrangements(begin)) {
                        continue;
                    }
                    addTask(dbq, begin, plan);
                }
            } catch (Exception e) {
                log("Exception:" + e.getMessage());
            }

            // Runs even if the id did not parse; updateNotifyItem ignores plans whose id is not
            // positive.
            updateNotifyItem(plan);

            return null;
        }, (code, result) -> {
            if (callback != null) {
                callback.onDone();
            }
        });
    }

    /**
     * Saves the edited plan and reconciles its stored tasks with the new settings. The plan is
     * first taken out of both maps; an archived plan stays out, while a live one is re-cached and
     * reclassified.
     */
    void editPlan(final QPlan plan, final int oldCategoryId, final ActionCallback callback) {
        if (plan == null) {
            return;
        }

        query(dbq -> {
            mActivePlans.remove(plan.id);
            mFinishedPlans.remove(plan.id);

            HashMap<String, String> item = makePlanItem(plan);
            dbq.table(TBL_PLANS).
                where("id", "=", "" + plan.id).
                update(item);

            final int today = STimestamp.getDepoch();
            if (!plan.archived) {
                mBufferedPlans.put(plan.id, plan);
                log("editPlan mBufferedPlans: " + mBufferedPlans.size());
                long doneAt = getTaskDoneAt(dbq, today, plan);
                if (plan.isFinished(today, doneAt)) {
                    mFinishedPlans.put(plan.id, plan);
                } else {
                    mActivePlans.put(plan.id, plan);
                }
            }

            // The task rows and stats move to the new category first, so the deletions below find
            // each day's stats row under it.
            if (plan.category.id != oldCategoryId) {
                // Only cat_id is written, so the other columns of those rows keep their values.
                HashMap<String, String> newCat = new HashMap<>();
                newCat.put("cat_id", "" + plan.category.id);
                dbq.table(TBL_TASKS).where("plan_id", "=", "" + plan.id).update(newCat);
                dbq.table(TBL_STATS).where("plan_id", "=", "" + plan.id).update(newCat);
            }

            // Removes tasks and their stats outside the new begin..end range before the
            // repeat-specific steps.
            delTasksNotInRange(dbq, plan, plan.begin, plan.end);

            // A non-repeating plan keeps only its latest task. With no task and a plan already
            // begun, one is added on the end day if the range is bounded and already past, else on
            // today.
            if (plan.repeat == QPlan.REPEAT_TYPE_ONE_TIME) {
                QTask t = getPlanLastTask(dbq, plan.id);
                if (t != null) {
                    removeAllPlanTasksExcept(dbq, plan, t.id);
                } else if (today >= plan.begin) {
                    // Example: begin 10, end 20, today 25 adds on 20; with today 15 it adds on 15;
                    // an open plan (end equal to begin) adds on today.
                    addTask(dbq, ((plan.end > plan.begin) && (plan.end < today)) ? plan.end : today, plan);
                }
            } else {
                // Depochs that still hold a task after the clean-up pass below.
                SparseIntArray taskDays = new SparseIntArray();

                // Tasks on days the new schedule no longer covers are deleted with their stats.
                SparseArray<QTask> briefs = getPlanTaskBriefs(dbq, plan);
                for (int idx = 0; idx < briefs.size(); idx ++) {
                    QTask t = briefs.valueAt(idx);
                    if (t == null) {
                        continue;
                    }
                    if (!plan.hasArrangements(t.depoch)) {
                        delTask(dbq, t);
                        // Steps the index back so the element that shifts into this slot after
                        // removeAt is not skipped.
                        briefs.removeAt(idx--);
                    }
                    // Deleted depochs are recorded too, but they are not scheduled, so the
                    // backfill skips them either way.
                    taskDays.put(t.depoch, t.depoch);
                }

                // Backfills each scheduled day from begin to today that has no task.
                for (int dp = plan.begin; dp <= today; dp++) {
                    // Skips days that already hold a task or that the plan does not schedule.
                    if (!(STimestamp.isDepNull(taskDays.get(dp))) ||
                            !plan.hasArrangements(dp)) {
                        continue;
                    }
                    addTask(dbq, dp, plan);
                }
            }

            updateNotifyItem(plan);

            return null;
        }, (code, result) -> {
            if (callback != null) {
                callback.onDone();
            }
        });
    }

    /**
     * Deletes the plan with its tasks, stats and reminder; a null plan returns without calling the
     * callback.
     */
    void delPlan(final QPlan plan, final ActionCallback callback) {
        if (plan == null) {
            return;
        }

        query(dbq -> {
            doDelPlan(dbq, plan.id);
            return null;
        }, (code, result) -> {
            if (callback != null) {
                callback.onDone();
            }
        });
    }

    /**
     * Tasks are removed before the plan row because delPlanTasks resolves the plan to withdraw
     * stats. The plan then leaves all three maps and its reminder is cancelled.
     */
    private void doDelPlan(final SDbQuery dbq, final int planId) {
        if (dbq == null) {
            return;
        }

        delPlanTasks(dbq, planId);

        dbq.table(TBL_PLANS).
            where("id", "=", "" + planId).
            delete();

        mBufferedPlans.remove(planId);
        mActivePlans.remove(planId);
        mFinishedPlans.remove(planId);
        log("delPlan mBufferedPlans: " + mBufferedPlans.size());

        SNotifyController.getInstance().del(planId);
    }

    private void delPlans(final SDbQuery dbq, final Category category) {
        if (dbq == null) {
            return;
        }

        if (category == null) {
            return;
        }

        // Collects every plan id of the category first, archived ones included; the set-like
        // SparseIntArray also removes duplicate ids before deletion.
        @SuppressWarnings("unchecked")
        final List<String> fields = new ArrayList<>();
        fields.add("id");

        final List<HashMap<String, String>> plans = dbq.table(TBL_PLANS).
                where("cat_id", "=", ""+category.id).
                get(fields);
        final SparseIntArray planIds = new SparseIntArray();
        if (plans != null) {
            for (HashMap<String, String> plan : plans) {
                final int id = mapGetInt(plan, "id");
                planIds.put(id, id);
            }
        }

        // Each plan goes through doDelPlan, so its tasks, stats, cache entries and reminder are
        // removed one plan at a time.
        for (int idx = 0; idx < planIds.size(); idx ++) {
            doDelPlan(dbq, planIds.valueAt(idx));
        }
    }

    /**
     * Writes only the archived column and updates the caches. Archiving removes the plan from all
     * three maps. Unarchiving re-caches and reclassifies it, and if it is active, checkPlanTasks
     * creates the tasks it missed while archived.
     */
    void setArchived(final QPlan plan, final boolean archived, final ActionCallback callback) {
        if (plan == null) {
            return;
        }

        query(dbq -> {
            HashMap<String, String> newArchState = new HashMap<>();
            newArchState.put("archived", "" + archived);
            dbq.table(TBL_PLANS).
                where("id", "=", ""+plan.id).
                update(newArchState);
            plan.archived = archived;

            final int today = STimestamp.getDepoch();
            mActivePlans.remove(plan.id);
            mFinishedPlans.remove(plan.id);
            if (!plan.archived) {
                mBufferedPlans.put(plan.id, plan);
                long doneAt = getTaskDoneAt(dbq, today, plan);
                if (plan.isFinished(today, doneAt)) {
                    mFinishedPlans.put(plan.id, plan);
                } else {
                    mActivePlans.put(plan.id, plan);
                    checkPlanTasks(dbq, plan, today);
                }
            } else {
                mBufferedPlans.remove(plan.id);
            }
            return null;
        }, (code, result) -> {
            if (callback != null) {
                callback.onDone();
            }
        });
    }

    /**
     * Delegates to the base class with the plans table.
     */
    void getWithYouDays(final GetWithYouDaysCallback callback) {
        getWithYouDays(TBL_PLANS, callback);
    }

    /**
     * Reloads mCategories from the table. When the table is empty, the built-in categories are
     * inserted, and doAddCategory also caches each one.
     */
    private void loadAllCategories(final SDbQuery dbq) {
        if (dbq == null) {
            return;
        }

        @SuppressWarnings("unchecked")
        final List<HashMap<String, String>> categories = dbq.table(TBL_CATEGORIES).get();
        mCategories.clear();

        if (categories != null) {
            for (HashMap<String, String> category : categories) {
                Category c = makeCategory(category);
                if (c != null) {
                    mCategories.put(c.id, c);
                }
            }
        }

        if (mCategories.size() <= 0) {
            for (final Category c : mInnerCategories) {
                doAddCategory(dbq, c);
            }
        }
    }

    private Category makeCategory(final HashMap<String, String> item) {
        if (item == null) {
            return null;
        }

        Category c = new Category();
        c.id = mapGetInt(item, "id");
        c.usrId = mapGetInt(item, "usr_id");
        c.name = mapGet(item, "name");
        c.sn = mapGetInt(item, "sn");
        c.flag = mapGet(item, "flag");
        c.createdAt = mapGetTime(item, "cre_at");
        c.updatedAt = mapGetTime(item, "upd_at");

        return c;
    }

    Category getCategory(final int catId) {
        return mCategories.get(catId);
    }

    /**
     * With isClone each entry is a new Category built from the cached one, so edits by the caller
     * do not reach the cache; the list is ordered by Category.sort.
     */
    List<Category> getCategories(final boolean isClone) {
        List<Category> list = new ArrayList<>();

        for (int idx = 0; idx < mCategories.size(); idx ++) {
            Category c = mCategories.valueAt(idx);
            if (isClone) {
                list.add(new Category(c));
            } else {
                list.add(c);
            }
        }

        Category.sort(list);

        return list;
    }

    /**
     * Column map for insert or update by id; the older created_at/updated_at columns are written
     * as "0".
     */
    private HashMap<String, String> makeCategoryItem(final Category category) {
        HashMap<String, String> item = new HashMap<>();

        item.put("usr_id", ""+category.usrId);
        item.put("name", category.name);
        item.put("sn", ""+category.sn);
        item.put("flag", category.flag);
        item.put("cre_at", ""+category.createdAt);
        item.put("upd_at", ""+category.updatedAt);
        item.put("created_at", "0");
        item.put("updated_at", "0");

        return item;
    }

    /**
     * Adds a category unless its name is taken; the callback fires even when nothing was inserted.
     * A null category returns without the callback.
     */
    void addCategory(final Category category, final ActionCallback callback) {
        if (category == null) {
            return;
        }
        query(dbq -> {
            doAddCategory(dbq, category);
            return null;
        }, (code, result) -> {
            if (callback != null) {
                callback.onDone();
            }
        });
    }

    /**
     * Skips the insert when any row already has the same name. On success the new id is written
     * into the passed category, which is then cached as is.
     */
    private void doAddCategory(final SDbQuery dbq, final Category category) {
        if (dbq == null) {
            return;
        }
        if (category == null) {
            return;
        }

        log("addCategory " + category.name);

        final String value = dbq.table(TBL_CATEGORIES).
                    where("name", "=", category.name).
                    value("name");
        if (value != null) {
            return;
        }

        HashMap<String, String> item = makeCategoryItem(category);
        String id = dbq.table(TBL_CATEGORIES).insert(item);
        try {
            category.id = Integer.parseInt(id);
            log("addCategory done: " + category.id);
            mCategories.put(category.id, category);
        } catch (Exception e) {
            log("Exception:" + e.getMessage());
        }
    }

    /**
     * Saves one category through doSaveCategory; the callback fires even when a name clash stops
     * the update.
     */
    void editCategory(final Category category, final ActionCallback callback) {
        if (category == null) {
            return;
        }
        query(dbq -> {
            doSaveCategory(dbq, category);
            return null;
        }, (code, result) -> {
            if (callback != null) {
                callback.onDone();
            }
        });
    }

    /**
     * Saves each category in list order, each subject to the same name check.
     */
    void saveCategories(final List<Category> categories, final ActionCallback callback) {
        if (categories == null) {
            return;
        }
        query(dbq -> {
            for (final Category c : categories) {
                doSaveCategory(dbq, c);
            }
            return null;
        }, (code, result) -> {
            if (callback != null) {
                callback.onDone();
            }
        });
    }

    /**
     * Rejects a name already used by a different id, then updates the row and caches a new
     * Category built from the argument.
     */
    private void doSaveCategory(final SDbQuery dbq, final Category category) {
        if (dbq == null) {
            return;
        }
        if (category == null) {
            return;
        }

        final String value = dbq.table(TBL_CATEGORIES).
                    where("id", "!=", ""+category.id).
                    where("name", "=", category.name).
                    value("name");
        if (value != null) {
            return;
        }

        HashMap<String, String> item = makeCategoryItem(category);
        dbq.table(TBL_CATEGORIES).
                where("id", "=", ""+category.id).
                update(item);
        mCategories.put(category.id, new Category(category));
    }

    /**
     * Plans of the category go first, each through doDelPlan with its tasks, stats and reminder,
     * then the category row and its cache entry.
     */
    void delCategory(final Category category, final ActionCallback callback) {
        if (category == null) {
            return;
        }
        query(dbq -> {
            delPlans(dbq, category);

            dbq.table(TBL_CATEGORIES).
                where("id", "=", ""+category.id).
                delete();

            mCategories.remove(category.id);

            return null;
        }, (code, result) -> {
            if (callback != null) {
                callback.onDone();
            }
        });
    }

    /**
     * The one-time stats rebuild runs only when the recorded upgrade-from version is below 35 and
     * its flag is still unfinished; its work estimate is the number of task rows.
     */
    private int getStatPrepareCount(final SDbQuery dbq, final int today) {
        if ((Configs.getUpgradeFromVerion() < 35) && Configs.isStatFix35Unfinished()) {
            return getStatFixData35Count(dbq, today);
        }
        return 0;
    }

    /**
     * The flag is set after the rebuild, so later prepares skip it.
     */
    private void statPrepare(final SDbQuery dbq, final int today) {
        if ((Configs.getUpgradeFromVerion() < 35) && Configs.isStatFix35Unfinished()) {
            statFixData35(dbq, today);
            Configs.setStatFix35Finished();
        }
    }

    private int getStatFixData35Count(final SDbQuery dbq, final int today) {
        return dbq.table(TBL_TASKS).count("id");
    }

    /**
     * Deletes every stats row and rebuilds them per depoch from the earliest task through today.
     * Tasks after today get no stat rows.
     */
    private void statFixData35(final SDbQuery dbq, final int today) {
        int depoch = dbq.table(TBL_TASKS).min("depoch", STimestamp.depNull());
        if (STimestamp.isDepNull(depoch)) {
            return;
        }

        dbq.table(TBL_STATS).delete();
        SparseArray<List<QTask>> data = getTasksListForStat(dbq, depoch, today);
        while (depoch <= today) {
            statCheckInAt(dbq, depoch, data.get(depoch));
            depoch++;
        }
    }

    /**
     * Adds stats rows from the newest stats depoch up to today, or from the earliest task when no
     * stats exist. The newest stats depoch is reprocessed, but statCheckInAt skips plans that
     * already have a row there. Example: stats up to 97, today 100 processes 97..100.
     */
    private void statCheckIn(final SDbQuery dbq, final int today) {
        if (dbq == null) {
            return;
        }

        if (STimestamp.isDepNull(today)) {
            return;
        }

        int depoch = dbq.table(TBL_STATS).max("depoch", STimestamp.depNull());
        if (STimestamp.isDepNull(depoch)) {
            depoch = dbq.table(TBL_TASKS).min("depoch", STimestamp.depNull());
            if (STimestamp.isDepNull(depoch)) {
                return;
            }
        }

        SparseArray<List<QTask>> data = getTasksListForStat(dbq, depoch, today);
        while (depoch <= today) {
            statCheckInAt(dbq, depoch, data.get(depoch));
            depoch++;
        }
    }

    /**
     * Estimate is today minus the starting depoch, clamped at 0. Example: stats up to 97 and today
     * 100 give 3.
     */
    private int getStatCheckInCount(final SDbQuery dbq, final int today) {
        if (dbq == null) {
            return 0;
        }

        int depoch = dbq.table(TBL_STATS).max("depoch", STimestamp.depNull());
        if (STimestamp.isDepNull(depoch)) {
            depoch = dbq.table(TBL_TASKS).min("depoch", STimestamp.depNull());
            if (STimestamp.isDepNull(depoch)) {
                return 0;
            }
        }

        depoch = today - depoch;
        return (depoch >= 0) ? depoch : 0;
    }

    /**
     * Inserts one stats row per category and plan for the depoch from that day's tasks. Existing
     * rows are never overwritten, so rerunning a depoch only fills gaps.
     */
    private void statCheckInAt(final SDbQuery dbq, final int depoch, final List<QTask> tasks) {
        if (dbq == null) {
            return;
        }

        if ((tasks == null) || tasks.isEmpty()) {
            return;
        }

        if (STimestamp.isDepNull(depoch)) {
            return;
        }

        SparseArray<SparseArray<Pair<Integer, Integer>>> list = getStatData(tasks);
        for (int idxc = 0; idxc < list.size(); idxc ++) {
            final int catId = list.keyAt(idxc);
            final SparseArray<Pair<Integer, Integer>> plans = list.valueAt(idxc);
            for (int idxp = 0; idxp < plans.size(); idxp ++) {
                final int planId = plans.keyAt(idxp);
                final QStat stat = getStat(dbq, depoch, planId, catId);
                if (stat != null) {
                    continue;
                }
                Pair<Integer, Integer> data = plans.valueAt(idxp);
                if (data == null) {
                    continue;
                }
                QStat newStat = new QStat();
                newStat.catId = catId;
                newStat.planId = planId;
                newStat.depoch = depoch;
                newStat.completed = data.first;
                newStat.planned = data.second;
                addStat(dbq, newStat);
            }
        }
    }

    /**
     * Groups the tasks into category id -> plan id -> (completed, planned). Example: two tasks of
     * plan 7 with one finished give (1, 2).
     */
    private SparseArray<SparseArray<Pair<Integer, Integer>>> getStatData(final List<QTask> tasks) {
        SparseArray<SparseArray<Pair<Integer, Integer>>> list = new SparseArray<>();

        if ((tasks == null) || (tasks.isEmpty())) {
            return list;
        }

        for (QTask task : tasks) {
            if ((task == null) || (task.plan == null) || (task.plan.category == null)) {
                continue;
            }
            final int categoryId = task.plan.category.id;
            final int planId = task.plan.id;

            SparseArray<Pair<Integer, Integer>> plans = list.get(categoryId);
            if (plans == null) {
                plans = new SparseArray<>();
                list.put(categoryId, plans);
            }

            Pair<Integer, Integer> planData = plans.get(planId);
            if (planData == null) {
                planData = new Pair<>(0, 0);
                plans.put(planId, planData);
            }

            int completed = planData.first;
            int planned = planData.second;

            if (task.isFinished()) {
                completed++;
            }
            planned++;

            // A new Pair replaces the old one because Pair's fields are final.
            plans.put(planId, new Pair<>(completed, planned));
        }

        return list;
    }

    interface QueryStatListCallback {
        void onDone(final SparseArray<QStat> list);
    }

    /**
     * Builds per-depoch totals for [from, to], over one category when catId is positive. The
     * callback receives an empty array on failure.
     */
    void queryStatLists(final int catId, final int from, final int to,
                        final QueryStatListCallback callback) {
        query(dbq -> {
            SparseArray<QStat> list = new SparseArray<>();

            if (STimestamp.isDepNull(from) || STimestamp.isDepNull(to)) {
                return list;
            }

            int dp = from;
            SDbQuery.Query query = dbq.table(TBL_STATS).
                    where("depoch", ">=", ""+from).
                    where("depoch", "<=", ""+to);
            if (catId > 0) {
                query = query.where("cat_id", "=", "" + catId);
            }
            List<HashMap<String, String>> stats = query.get();

            if (stats != null) {
                for (int idx = 0; idx < stats.size(); idx++) {
                    QStat stat = makeStat(stats.get(idx));
                    if ((stat == null) || (STimestamp.isDepNull(stat.depoch))) {
                        continue;
                    }
                    // Rows of the same depoch are summed across plans and setting planId to 0
                    // marks the entry as a total. Example: at 100 plan 1 has (completed 1, planned
                    // 1) and plan 2 has (0, 1), giving (1, 2).
                    QStat gStat = list.get(stat.depoch);
                    if (gStat == null) {
                        gStat = new QStat(stat);
                    } else {
                        gStat.planned += stat.planned;
                        gStat.completed += stat.completed;
                    }
                    gStat.planId = 0;
                    list.put(gStat.depoch, gStat);
                }
            }

            final int today = STimestamp.getDepoch();
            while (dp <= to) {

                // Days without stored rows get a zero entry, so every depoch from..to is present.
                QStat tStat = list.get(dp);
                if (tStat == null) {
                    tStat = new QStat();
                    tStat.depoch = dp;
                    tStat.catId = catId;
                    tStat.planId = 0;
                    tStat.completed = 0;
                    tStat.planned = 0;
                    list.put(dp, tStat);
                }

                // Days before today keep their stored totals.
                if (dp < today) {
                    dp++;
                    continue;
                }

                /* there is no stat saved for planned at feature, so calculate it here */
                SparseArray<QPlan> plans = getPlansForStat(dp, catId);
                // For today and later, planned is replaced by the count of plans currently
                // scheduled that day, active or finished.
                tStat.planned = plans.size();

                // Only today's completed count is recomputed from task rows; later days keep what
                // the stored rows summed to, or 0.
                if (dp == today) {
                    tStat.completed = getDoneTasksNum(dbq, dp, plans);
                }

                dp++;
            }

            return list;
        }, (code, result) -> {
            SparseArray<QStat> list = new SparseArray<>();

            if ((code == 0) && (result instanceof SparseArray)) {
                list = (SparseArray<QStat>)result;
            }

            if (callback != null) {
                callback.onDone(list);
            }
        });
    }

    private QStat makeStat(final HashMap<String, String> stat) {
        if (stat == null) {
            return null;
        }

        QStat s = new QStat();

        s.id = mapGetInt(stat, "id");
        s.usrId = mapGetInt(stat, "usr_id");
        s.catId = mapGetInt(stat, "cat_id");
        s.planId = mapGetInt(stat, "plan_id");
        s.depoch = mapGetDepoch(stat, "depoch");
        s.completed = mapGetInt(stat, "completed");
        s.planned = mapGetInt(stat, "planned");
        s.flag = mapGet(stat, "flag");
        s.createdAt = mapGetTime(stat, "cre_at");
        s.updatedAt = mapGetTime(stat, "upd_at");

        return s;
    }

    /**
     * Finds the stats row of one plan, category and depoch. Category id 0 is accepted, but a
     * non-positive plan id or a negative category id returns null.
     */
    private QStat getStat(final SDbQuery dbq, final int depoch, final int planId, final int catId) {
        if (dbq == null) {
            return null;
        }

        if ((STimestamp.isDepNull(depoch)) || (planId <= 0) || (catId < 0)) {
            return null;
        }

        final HashMap<String, String> stat = dbq.table(TBL_STATS).
                where("plan_id", "=", ""+planId).
                where("cat_id", "=", ""+catId).
                where("depoch", "=", ""+depoch).
                first();

        return makeStat(stat);
    }

    /**
     * Inserts a new stats row; its old created_at/updated_at columns are written as "0".
     */
    private void addStat(final SDbQuery dbq, final QStat stat) {
        if (dbq == null) {
            return;
        }

        if (stat == null) {
            return;
        }

        HashMap<String, String> item = new HashMap<>();

        item.put("usr_id", "" + stat.usrId);
        item.put("cat_id", "" + stat.catId);
        item.put("plan_id", "" + stat.planId);
        item.put("depoch", "" + stat.depoch);
        item.put("completed", "" + stat.completed);
        item.put("planned", "" + stat.planned);
        item.put("flag", stat.flag);
        item.put("cre_at", "" + stat.createdAt);
        item.put("upd_at", "" + stat.updatedAt);
        item.put("created_at", "0");
        item.put("updated_at", "0");

        dbq.table(TBL_STATS).insert(item);
    }

    /**
     * Rewrites the stats row with stat.id using the same columns as addStat.
     */
    private void saveStat(final SDbQuery dbq, final QStat stat) {
        if (dbq == null) {
            return;
        }

        if (stat == null) {
            return;
        }

        HashMap<String, String> item = new HashMap<>();

        item.put("usr_id", "" + stat.usrId);
        item.put("cat_id", "" + stat.catId);
        item.put("plan_id", "" + stat.planId);
        item.put("depoch", "" + stat.depoch);
        item.put("completed", "" + stat.completed);
        item.put("planned", "" + stat.planned);
        item.put("flag", stat.flag);
        item.put("cre_at", "" + stat.createdAt);
        item.put("upd_at", "" + stat.updatedAt);
        item.put("created_at", "0");
        item.put("updated_at", "0");

        dbq.table(TBL_STATS).
                where("id", "=", ""+stat.id).
                update(item);
    }

    /**
     * Deletes the plan's stats row on the depoch; plan and plan.category must be non-null, which
     * withdrawStat checks.
     */
    private void delStat(final SDbQuery dbq, final int depoch, final QPlan plan) {
        if (dbq == null) {
            return;
        }

        if (STimestamp.isDepNull(depoch)) {
            return;
        }

        dbq.table(TBL_STATS).
                where("plan_id", "=", ""+plan.id).
                where("cat_id", "=", ""+plan.category.id).
                where("depoch", "=", ""+depoch).
                delete();
    }

    /**
     * Creates the (planned 1, completed 0) row unless one already exists, so adding a task twice
     * on one depoch does not double the count.
     */
    private void appendStat(final SDbQuery dbq, final int depoch, final QPlan plan) {
        if (dbq == null) {
            return;
        }

        if ((plan == null) || (plan.category == null)) {
            return;
        }

        if (STimestamp.isDepNull(depoch)) {
            return;
        }

        QStat stat = getStat(dbq, depoch, plan.id, plan.category.id);
        if (stat != null) {
            return;
        }

        stat = new QStat();
        stat.depoch = depoch;
        stat.catId = plan.category.id;
        stat.planId = plan.id;
        stat.planned = 1;
        stat.completed = 0;

        addStat(dbq, stat);
    }

    /**
     * Sets completed to exactly 1 or 0 instead of adding to it, matching one task per plan per
     * depoch. Without an existing stats row nothing happens.
     */
    private void modifyStat(final SDbQuery dbq, final QTask task) {
        if (dbq == null) {
            return;
        }

        if ((task == null) || (task.plan == null) || (task.plan.category == null)) {
            return;
        }

        final QStat oldStat = getStat(dbq, task.depoch, task.plan.id, task.plan.category.id);
        if (oldStat == null) {
            return;
        }

        if (task.isFinished()) {
            oldStat.completed = 1;
        } else {
            oldStat.completed = 0;
        }

        saveStat(dbq, oldStat);
    }

    /**
     * Guard wrapper that removes a stat row only when plan, category and depoch are all present.
     */
    private void withdrawStat(final SDbQuery dbq, final int depoch, final QPlan plan) {
        if (dbq == null) {
            return;
        }

        if ((plan == null) || (plan.category == null)) {
            return;
        }

        if (STimestamp.isDepNull(depoch)) {
            return;
        }

        delStat(dbq, depoch, plan);
    }

    /**
     * Registers two status handlers with SStatusController. The first runs doUpdateStatus inside
     * query and passes a SparseIntArray, empty on failure, to the controller's callback. The
     * second is doUpdateStatus itself, for calls that already hold an SDbQuery.
     */
    void initStatusController() {
        SStatusController.major().setUpdateCallback((planId, begin, end, callback) ->
        query("updateStatus", dbq -> doUpdateStatus(dbq, planId, begin, end), (code, result) -> {
            SparseIntArray list = new SparseIntArray();
            if ((code == 0) && (result instanceof SparseIntArray)) {
                list = (SparseIntArray) result;
            }
            if (callback != null) {
                callback.onDone(list);
            }
        }), this::doUpdateStatus);
    }

    /**
     * Returns a status value per depoch in the half-open range [begin, end), for example 100..106
     * when begin is 100 and end is 107. A non-positive planId means one status per day over all
     * plans. For one plan, each task's status for today is converted by QTask.status2Value. When
     * rows share a depoch, the one created later wins.
     */
    private SparseIntArray doUpdateStatus(final SDbQuery dbq, final int planId, final int begin, final int end) {
        if (planId <= 0) {
            return doUpdateDayStatus(dbq, begin, end);
        }

        SparseIntArray results = new SparseIntArray();

        if (dbq == null) {
            return results;
        }

        if (STimestamp.isDepNull(begin) || STimestamp.isDepNull(end)) {
            return results;
        }

        List<QTask> tasks = new ArrayList<>();
        final List<String> fields = new ArrayList<>();
        fields.add("id");
        fields.add("depoch");
        fields.add("fin_at");
        final List<HashMap<String, String>> result =
                dbq.table(TBL_TASKS).
                        where("depoch", ">=", ""+begin).
                        where("depoch", "<", ""+end).
                        where("plan_id", "=", ""+planId).
                        orderBy("cre_at", "asc").
                        get(fields);
        if (result != null) {
            for (HashMap<String, String> item : result) {
                QTask t = new QTask();

                t.id = mapGetInt(item, "id");
                t.depoch = mapGetDepoch(item, "depoch");
                t.doneAt = mapGetTime(item, "fin_at");
                t.plan = getPlan(dbq, planId);
                if ((t.plan != null) && (t.plan.category != null)) {
                    t.categoryId = t.plan.category.id;
                }

                if (STimestamp.isDepNull(t.depoch)) {
                    continue;
                }
                tasks.add(t);
            }
        }

        final int today = STimestamp.getDepoch();
        for (QTask t : tasks) {
            if ((t == null) || (STimestamp.isDepNull(t.depoch))) {
                continue;
            }
            final int status = QTask.status2Value(t.getStatus(today));
            results.put(t.depoch, status);
        }

        return results;
    }

    /**
     * Every depoch in [begin, end) is pre-seeded with an empty list, so days with no tasks still
     * get a status from QTask.getDayStatus. Rows outside that map are ignored, and when end is not
     * after begin the result is empty.
     */
    private SparseIntArray doUpdateDayStatus(final SDbQuery dbq, final int begin, final int end) {
        SparseIntArray statusList = new SparseIntArray();

        if (dbq == null) {
            return statusList;
        }

        if (STimestamp.isDepNull(begin) || STimestamp.isDepNull(end)) {
            return statusList;
        }

        SparseArray<List<QTask>> tasks = new SparseArray<>();
        for (int dp = begin; dp < end; dp++) {
            tasks.put(dp, new ArrayList<>());
        }

        final List<String> fields = new ArrayList<>();
        fields.add("id");
        fields.add("depoch");
        fields.add("fin_at");
        final List<HashMap<String, String>> result =
                dbq.table(TBL_TASKS).
                        where("depoch", ">=", ""+begin).
                        where("depoch", "<", ""+end).
                        orderBy("cre_at", "asc").
                        get(fields);
        if (result != null) {
            for (HashMap<String, String> item : result) {
                QTask t = new QTask();

                t.id = mapGetInt(item, "id");
                t.depoch = mapGetDepoch(item, "depoch");
                t.doneAt = mapGetTime(item, "fin_at");

                if (STimestamp.ISNULL(t.depoch)) {
                    continue;
                }
                List<QTask> taskList = tasks.get(t.depoch);
                if (taskList == null) {
                    continue;
                }
                taskList.add(t);
            }
        }

        final int today = STimestamp.getDepoch();
        for (int tIdx = 0; tIdx < tasks.size(); tIdx ++) {
            final int dp = tasks.keyAt(tIdx);
            List<QTask> list = tasks.valueAt(tIdx);
            if (list == null) {
                continue;
            }
            final int status = QTask.getDayStatus(list, today);
            statusList.put(dp, status);
        }

        return statusList;
    }

    /**
     * Refreshes reminders for active plans only; finished plans keep whatever entry they had.
     */
    void loadNotifyItems() {
        makeNotifyItems();
    }

    private void makeNotifyItems() {
        for (int idx = 0; idx < mActivePlans.size(); idx ++) {
            updateNotifyItem(mActivePlans.valueAt(idx));
        }
    }

    /**
     * Creates or replaces the plan's reminder entry. Unsaved plans (id not positive) are skipped,
     * and a plan with remind off loses its entry.
     */
    private void updateNotifyItem(final QPlan plan) {
        if (plan == null) {
            return;
        }
        if (plan.id <= 0) {
            return;
        }

        if (!plan.remind) {
            SNotifyController.getInstance().del(plan.id);
            return;
        }

        SNotifyController.Item item = new SNotifyController.Item();

        item.id = plan.id;

        item.d = plan.begin;
        // An open-ended plan (end not after begin) gets a depNull() end.
        if (plan.end > plan.begin) {
            item.e = plan.end;
        } else {
            item.e = STimestamp.depNull();
        }
        // A bounded one-time plan is scheduled as one-time with value 1; everything else passes
        // its own repeat and repeatVal.
        if ((plan.end > plan.begin) && (plan.repeat == QPlan.REPEAT_TYPE_ONE_TIME)) {
            item.type = QPlan.REPEAT_TYPE_ONE_TIME;
            item.v = 1;
        } else {
            item.type = plan.repeat;
            item.v = plan.repeatVal;
        }

        // The reminder window spans REMIND_DELTA_MINUTES on each side of remindClock.
        item.c0 = plan.remindClock - QPlan.REMIND_DELTA_MINUTES;
        item.c1 = plan.remindClock + QPlan.REMIND_DELTA_MINUTES;
        item.title = STimestamp.getClockString(plan.remindClock);
        item.param = plan.title;

        SNotifyController.getInstance().save(item);
    }

    @SuppressWarnings("unused")
    static void checkForNotification(Context context) {
        SNotifyController.check(context, MainActivity.class);
    }

    /**
     * Opens the platform share flow with the app's share title and text resources.
     */
    static void share(final Context context)
    {
        SShare share = new SShare(context);
        share.share(context.getString(R.string.share_title),
                    context.getString(R.string.share_content));
    }

    /**
     * Widget entry point that may run without a prior prepareData. It loads categories and plans
     * when the caches are empty, and checks in unless the stored last check-in already equals
     * depoch. The callback gets null when the query returned null, the list on success, and an
     * empty list when code is not 0.
     */
    @SuppressWarnings("SameParameterValue")
    void queryWidgetTasks(int depoch, QueryTasksCallback callback) {
        query("queryWidgetTasks", dbq -> {
            if (mCategories.size() <= 0) {
                loadAllCategories(dbq);
            }
            // An empty active map, which also occurs when every plan is finished, triggers a
            // reload on each call.
            if (mActivePlans.size() <= 0) {
                loadAllPlans(dbq, depoch);
            }
            if (Configs.getLastCheckInDepoch() != depoch) {
                checkInWithNewDate(dbq, depoch);
            }
            return getOnGoingTasks(dbq, depoch);
        }, (code, result) -> {
            List<QTask> tasks = new ArrayList<>();
            if (code == 0) {
                if (result == null) {
                    tasks = null;
                } else if (result instanceof List) {
                    tasks = (List<QTask>)result;
                }
            }
            if (callback != null) {
                callback.onDone(tasks);
            }
        });
    }

    /**
     * Returns up to three unfinished tasks of the depoch, ordered by their plan's remind_clock
     * through the left join. Only tasks.* columns are selected, so plan columns such as id, note
     * and flag do not overwrite the task's own values of the same names.
     */
    @SuppressWarnings("rawtypes")
    private List<QTask> getOnGoingTasks(final SDbQuery dbq, final int depoch) {
        List<QTask> tasks = new ArrayList<>();

        if (dbq == null) {
            return tasks;
        }

        if (STimestamp.isDepNull(depoch)) {
            return tasks;
        }

        final List<String> fields = new ArrayList<>();
        fields.add(TBL_TASKS + ".*");
        final List<HashMap<String, String>> res = dbq.table(TBL_TASKS).
                leftJoin(TBL_PLANS, TBL_TASKS + ".plan_id", "=", TBL_PLANS + ".id").
                where(TBL_TASKS + ".depoch", "=", "" + depoch).
                where(TBL_TASKS + ".fin_at", "<=", "" + STimestamp.NULL()).
                orderBy("remind_clock", "asc").
                limit(3).
                get(fields);
        if (res != null) {
            for (HashMap item : res) {
                // makeTask may drop and delete rows whose plan is gone, so fewer than three tasks
                // can come back.
                QTask t = makeTask(dbq, item);
                if (t != null) {
                    tasks.add(t);
                }
            }
        }

        // When no unfinished row matched, a non-zero count from the second query makes the result
        // null instead of an empty list.
        if ((res == null) || (res.size() <= 0)) {
            int allTaskCnt = dbq.table(TBL_TASKS).
                    where("depoch", "=", "" + depoch).
                    where("fin_at", "IS", null).
                    count("id");
            if (allTaskCnt > 0) {
                tasks = null;
            }
        }

        return tasks;
    }

    static void updateWidgets(final Context context) {
        SWidgets.notifyUpdate(context);
    }

    /**
     * Writes to the debug log only when DEBUG is true; otherwise every call is a no-op.
     */
    private static void log(final String content) {
        if (!DEBUG) {
            return;
        }
        Log.d(TAG, content);
    }

}
