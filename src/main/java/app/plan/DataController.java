/*
 * Keeps a to-do app's data in a local SQL database with four tables (plans, records, categories,
 * stats), and mirrors categories and non-archived plans in id-keyed SparseArrays that the rest of
 * the app reads directly. The constructor opens the database and loads categories before plans,
 * because parsePlan looks up each plan's category in the in-memory map. It seeds default
 * categories when none exist and sorts loaded plans into activePlans or donePlans.
 * syncPlanRecords, run from reloadDay and setPlanArchived, turns plans into dated rows in records,
 * and addRecord adds a stats row for each new record day. Deletes spread to stats rows,
 * NotificationState bounds and ClickHandler's changed-day marks, and most database calls run
 * inside synchronized (this) blocks.
 */
package app.plan;

import android.content.Context;
import android.util.Log;
import android.util.Pair;
import android.util.SparseArray;
import android.util.SparseIntArray;

import app.behavior.ItemComparator;
import app.calendar.ClickHandler;
import app.json.JsonConverter;
import app.notify.NotificationState;
import com.velsadex.slib.android.SNotification;
import com.velsadex.slib.android.SNotifySounds;
import com.velsadex.slib.db.SDbQuery;
import com.velsadex.slib.info.SConfigsBase;
import com.velsadex.slib.platform.SDCBase;
import com.velsadex.slib.utils.SDateTime;
import com.velsadex.todo.MainActivity;
import com.velsadex.todo.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * Relies on mDb, initDb and mapGet inherited from SDCBase. The four SparseArrays below are public
 * and changed in place, so callers holding them see changes without reloading.
 */
public final class DataController extends SDCBase {
    /**
     * Cached single instance, created on the first getInstance call.
     */
    public static DataController instance = null;

    /**
     * Categories keyed by database id. Filled by the constructor, addCategory and updateCategory,
     * and read by parsePlan to attach a category to each plan.
     */
    public final SparseArray<CategoryRecord> categories = new SparseArray<>();
    /**
     * Consulted first by getPlan. It holds only non-archived plans that have been looked up by id,
     * and deletePlan removes a plan from it, as does setPlanArchived when it archives one.
     */
    public final SparseArray<PlanRecord> bufferedPlans = new SparseArray<>();
    /**
     * Non-archived plans whose isRepeatPending check was false when loaded or unarchived.
     * getPlansStartedBy, getPlansForCategoryDay and reloadDay iterate only this set.
     */
    public final SparseArray<PlanRecord> activePlans = new SparseArray<>();
    /**
     * Non-archived plans whose isRepeatPending check returned true. Keeping them apart from
     * activePlans leaves them out of reloadDay's syncing and out of future-day listings.
     */
    public final SparseArray<PlanRecord> donePlans = new SparseArray<>();

    /**
     * Lazy singleton without locking: the context of the first call is used and later contexts are
     * ignored. If that first context is null, the constructor returns before initDb, and the
     * cached instance keeps an uninitialised database.
     */
    public static DataController getInstance(Context context) {
        if (instance == null) {
            instance = new DataController(context);
        }
        return instance;
    }

    /**
     * All log output of this class goes through this one tag.
     */
    public static void log(String msg) {
        Log.i("DataController", msg);
    }

    /**
     * Returned by getDbInfo: the database name, version 1 and four tables, with no index entries
     * and empty remaining arrays. Column names do not always match field names; the toMap and
     * parse methods below hold the mapping, for example bg to type, liked to allDay and sn to
     * rank.
     */
    public final DbInfo dbInfo = new DbInfo("slf.qtodo", 1,
            new TableEntry[]{
                    new TableEntry("plans", "id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL" +
                            ", usr_id int(11) NOT NULL DEFAULT 0" +
                            ", archived boolean NOT NULL" +
                            ", bg int(8) NOT NULL" +
                            ", title varchar(42) NOT NULL" +
                            ", cat_id int(11) NOT NULL" +
                            ", begin int(11) NOT NULL" +
                            ", end int(11) NOT NULL" +
                            ", repeat int(4) NOT NULL" +
                            ", repeat_val int(8) NOT NULL" +
                            ", note text NOT NULL" +
                            ", remind boolean NOT NULL" +
                            ", remind_clock int(8) NOT NULL" +
                            ", remind_tone int(11) NOT NULL" +
                            ", liked boolean NOT NULL" +
                            ", flag varchar(3) NULL" +
                            ", created_at int(11) NOT NULL" +
                            ",updated_at int(11) NOT NULL"),
                    new TableEntry("records", "id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL" +
                            ", usr_id int(11) NOT NULL DEFAULT 0" +
                            ", plan_id int(11) NOT NULL" +
                            ", cat_id int(11) NOT NULL" +
                            ", depoch int(11) NOT NULL" +
                            ", note text NOT NULL" +
                            ", done_at int(11) NOT NULL" +
                            ", chk_cnt int(11) NOT NULL" +
                            ", notified boolean NOT NULL" +
                            ", flag varchar(3) NULL" +
                            ", created_at int(11) NOT NULL" +
                            ",updated_at int(11) NOT NULL"),
                    new TableEntry("categories", "id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL" +
                            ", usr_id int(11) NOT NULL DEFAULT 0" +
                            ", name varchar(22) NOT NULL" +
                            ", sn int(8) NOT NULL" +
                            ", flag varchar(3) NULL" +
                            ", created_at int(11) NOT NULL" +
                            ",updated_at int(11) NULL DEFAULT 0"),
                    new TableEntry("stats", "id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL" +
                            ", usr_id int(11) NOT NULL DEFAULT 0" +
                            ", plan_id int(11) NOT NULL" +
                            ", cat_id int(11) NOT NULL" +
                            ", depoch int(11) NOT NULL" +
                            ", planned int(11) NOT NULL" +
                            ", completed int(11) NOT NULL" +
                            ", flag varchar(3) NULL" +
                            ", created_at int(11) NOT NULL" +
                            ",updated_at int(11) NULL DEFAULT 0")
            },
            new IndexEntry[]{},
            new TableEntry[][]{},
            new IndexEntry[][]{});

    @Override
    public final DbInfo getDbInfo() {
        return dbInfo;
    }

    /**
     * Builds the insert or update row for a category. Every number becomes a string by
     * concatenation with the empty key. id is left out, so inserts take the AUTOINCREMENT id and
     * updates select the row with a where clause. A null flag is put into the map as null.
     */
    public static HashMap categoryToMap(CategoryRecord category) {
        final String key = "";
        HashMap map = new HashMap();
        map.put("usr_id", key + category.usrId);
        map.put("name", category.name);
        map.put("sn", key + category.rank);
        map.put("flag", category.flag);
        map.put("created_at", key + category.createdAt);
        map.put("updated_at", key + category.updatedAt);
        return map;
    }

    /**
     * Turns a records row into a ScheduleEntry, or returns null when the map is null or any field
     * fails to parse. A row whose plan cannot be found, or has no category, is deleted through
     * deleteRecord as a side effect, so reading records also prunes rows whose plan row is gone.
     */
    public final ScheduleEntry parseRecord(HashMap map) {
        if (map == null) return null;
        ScheduleEntry record = null;
        try {
            record = new ScheduleEntry();
            String sVal;
            // Integer.parseInt throws on null or non-numeric text, and the catch below turns any
            // such failure into a null result with the message logged.
            sVal = mapGet(map, "id");
            record.id = Integer.parseInt(sVal);
            sVal = mapGet(map, "usr_id");
            record.usrId = Integer.parseInt(sVal);
            sVal = mapGet(map, "plan_id");
            int planId = Integer.parseInt(sVal);
            // getPlan checks bufferedPlans first and falls back to the plans table, so records of
            // archived plans still resolve here.
            PlanRecord plan = getPlan(planId);
            if (plan == null || plan.category == null) {
                deleteRecord(record);
                return null;
            }
            // The entry gets a PlanRecord built by the copy constructor instead of sharing the
            // cached object.
            record.plan = new PlanRecord(plan);
            sVal = mapGet(map, "depoch");
            record.epoch = Integer.parseInt(sVal);
            sVal = mapGet(map, "note");
            record.note = sVal;
            // Columns map to fields by position rather than by name: done_at fills flags, chk_cnt
            // fills order and notified fills done, mirroring recordToMap.
            sVal = mapGet(map, "done_at");
            record.flags = Integer.parseInt(sVal);
            sVal = mapGet(map, "chk_cnt");
            record.order = Integer.parseInt(sVal);
            sVal = mapGet(map, "notified");
            // Boolean.parseBoolean yields true only for the text true in any letter case, so null
            // or any other text reads as false.
            record.done = Boolean.parseBoolean(sVal);
            sVal = mapGet(map, "flag");
            record.flag = sVal;
            sVal = mapGet(map, "created_at");
            record.createdAt = Integer.parseInt(sVal);
            sVal = mapGet(map, "updated_at");
            record.updatedAt = Integer.parseInt(sVal);
        } catch (Exception e) {
            log("Exception:" + e.getMessage());
            return null;
        }
        return record;
    }

    /**
     * Builds the plans row. plan.category must be non-null because its id is read without a check.
     * Booleans become the strings true or false, which is what the constructor's archived = false
     * filter matches.
     */
    public static HashMap planToMap(PlanRecord plan) {
        final String key = "";
        HashMap map = new HashMap();
        map.put("usr_id", key + plan.usrId);
        map.put("archived", "" + plan.archived);
        map.put("bg", "" + plan.type);
        map.put("title", plan.title);
        map.put("cat_id", key + plan.category.id);
        map.put("begin", key + plan.startEpoch);
        map.put("end", key + plan.endEpoch);
        map.put("repeat", key + plan.repeatMode);
        map.put("repeat_val", key + plan.repeatInterval);
        map.put("note", plan.note);
        map.put("remind", "" + plan.reminderEnabled);
        map.put("remind_clock", key + plan.timeMinutes);
        map.put("remind_tone", key + plan.toneIndex);
        map.put("liked", "" + plan.allDay);
        map.put("flag", plan.flag);
        map.put("created_at", key + plan.createdAt);
        map.put("updated_at", key + plan.updatedAt);
        return map;
    }

    /**
     * Parses a plans row, returning null on a null map or on any parse error. cat_id is resolved
     * against the in-memory categories, so categories must be loaded first. An unknown id gets a
     * new empty CategoryRecord instead of null, so plans parsed here always carry a category.
     */
    public final PlanRecord parsePlan(HashMap map) {
        if (map == null) return null;
        PlanRecord plan = null;
        try {
            plan = new PlanRecord();
            String sVal;
            sVal = mapGet(map, "id");
            plan.id = Integer.parseInt(sVal);
            sVal = mapGet(map, "usr_id");
            plan.usrId = Integer.parseInt(sVal);
            sVal = mapGet(map, "archived");
            plan.archived = Boolean.parseBoolean(sVal);
            sVal = mapGet(map, "bg");
            plan.type = Integer.parseInt(sVal);
            sVal = mapGet(map, "title");
            plan.title = sVal;
            sVal = mapGet(map, "cat_id");
            int catId = Integer.parseInt(sVal);
            CategoryRecord category = categories.get(catId);
            plan.category = category != null ? category : new CategoryRecord();
            sVal = mapGet(map, "begin");
            plan.startEpoch = Integer.parseInt(sVal);
            sVal = mapGet(map, "end");
            plan.endEpoch = Integer.parseInt(sVal);
            sVal = mapGet(map, "repeat");
            plan.repeatMode = Integer.parseInt(sVal);
            sVal = mapGet(map, "repeat_val");
            plan.repeatInterval = Integer.parseInt(sVal);
            sVal = mapGet(map, "note");
            plan.note = sVal;
            sVal = mapGet(map, "remind");
            plan.reminderEnabled = Boolean.parseBoolean(sVal);
            sVal = mapGet(map, "remind_clock");
            plan.timeMinutes = Integer.parseInt(sVal);
            sVal = mapGet(map, "remind_tone");
            plan.toneIndex = Integer.parseInt(sVal);
            sVal = mapGet(map, "liked");
            plan.allDay = Boolean.parseBoolean(sVal);
            sVal = mapGet(map, "flag");
            plan.flag = sVal;
            sVal = mapGet(map, "created_at");
            plan.createdAt = Integer.parseInt(sVal);
            sVal = mapGet(map, "updated_at");
            plan.updatedAt = Integer.parseInt(sVal);
        } catch (Exception e) {
            log("Exception:" + e.getMessage());
            return null;
        }
        return plan;
    }

    /**
     * Parses a stats row into a ReminderRecord. A null map or any unparsable number gives null,
     * with the error logged.
     */
    public final ReminderRecord parseStat(HashMap map) {
        if (map == null) return null;
        ReminderRecord stat = null;
        try {
            stat = new ReminderRecord();
            String sVal;
            sVal = mapGet(map, "id");
            stat.id = Integer.parseInt(sVal);
            sVal = mapGet(map, "usr_id");
            stat.usrId = Integer.parseInt(sVal);
            sVal = mapGet(map, "cat_id");
            stat.catId = Integer.parseInt(sVal);
            sVal = mapGet(map, "plan_id");
            stat.planId = Integer.parseInt(sVal);
            sVal = mapGet(map, "depoch");
            stat.depoch = Integer.parseInt(sVal);
            sVal = mapGet(map, "completed");
            stat.completed = Integer.parseInt(sVal);
            sVal = mapGet(map, "planned");
            stat.planned = Integer.parseInt(sVal);
            sVal = mapGet(map, "flag");
            stat.flag = sVal;
            sVal = mapGet(map, "created_at");
            stat.createdAt = Integer.parseInt(sVal);
            sVal = mapGet(map, "updated_at");
            stat.updatedAt = Integer.parseInt(sVal);
        } catch (Exception e) {
            log("Exception:" + e.getMessage());
            return null;
        }
        return stat;
    }

    /**
     * Opens the database and loads state in a fixed order: category labels, stored categories
     * (seeding defaults when the table is empty), then non-archived plans. A null context returns
     * right away, leaving every collection empty and the database uninitialised.
     */
    public DataController(Context context) {
        log("new data controller");
        if (context == null) {
            return;
        }
        initDb(context);

        { // General initialization
            {
                // labels maps each key to its localized string. keys and labelIds are read as
                // parallel arrays, so labelIds must be at least as long as keys.
                CategoryRecord.labels.clear();
                for (int catId = 0; catId < CategoryRecord.keys.length; catId ++) {
                    CategoryRecord.labels.put(CategoryRecord.keys[catId], context.getString(CategoryRecord.labelIds[catId]));
                }

                // Default categories are named by key, not by label, and ranked from 1; for
                // example the third key gets rank 3. They are written only if the table turns out
                // empty.
                CategoryRecord[] defaultCats = new CategoryRecord[CategoryRecord.keys.length];
                for (int catId = 0; catId < CategoryRecord.keys.length; catId ++) {
                    CategoryRecord category = new CategoryRecord();
                    category.name = CategoryRecord.keys[catId];
                    category.rank = catId + 1;
                    defaultCats[catId] = category;
                }

                //============================================================
                /** We get records from database */
                List<HashMap<String, String>> items = null;
                synchronized (this) {
                    items = mDb.table("categories").get();
                }
                // Rows that fail to parse are logged and skipped; parsed ones are keyed by their
                // database id.
                categories.clear();
                if (items != null) {
                    for (int i = 0; i < items.size(); i ++) {
                        HashMap<String, String> item = items.get(i);
                        CategoryRecord category = null;
                        if (item != null) {
                            try {
                                CategoryRecord parsed = new CategoryRecord();
                                parsed.id = Integer.parseInt(mapGet(item, "id"));
                                parsed.usrId = Integer.parseInt(mapGet(item, "usr_id"));
                                parsed.name = mapGet(item, "name");
                                parsed.rank = Integer.parseInt(mapGet(item, "sn"));
                                parsed.flag = mapGet(item, "flag");
                                parsed.createdAt = Integer.parseInt(mapGet(item, "created_at"));
                                parsed.updatedAt = Integer.parseInt(mapGet(item, "updated_at"));
                                category = parsed;
                            } catch (Exception e) {
                                log("Exception:" + e.getMessage());
                            }
                        }
                        if (category != null) {
                            categories.put(category.id, category);
                        }
                    }
                }
                //============================================================

                /** Add the default categories to database if no category exists */
                if (categories.size() <= 0) {
                    // addCategory inserts each default, puts it into categories with its new id,
                    // and skips any name already stored.
                    for (int i = 0; i < defaultCats.length; i ++) {
                        addCategory(defaultCats[i]);
                    }
                }
            }

            // Computed once, so every loaded plan is classified against the same day.
            int epoch = SDateTime.getDepoch(0);

            activePlans.clear();
            donePlans.clear();
            {
                List<HashMap<String, String>> items = null;
                synchronized (this) {
                    // The filter compares with the string false, matching how planToMap and
                    // setPlanArchived write the flag.
                    items = mDb.table("plans").
                            where("archived", "=", "false").
                            get();
                }
                if (items != null) {
                    for (int i = 0; i < items.size(); i ++) {
                        HashMap<String, String> item = items.get(i);
                        // Rows that parsePlan rejects are skipped but stay in the database.
                        PlanRecord plan = parsePlan(item);
                        if (plan == null) {
                            continue;
                        }
                        // isRepeatPending receives the plan's done_at for this day from getDoneAt.
                        // A true result puts the plan in donePlans, otherwise it goes in
                        // activePlans; setPlanArchived repeats this split when a plan is
                        // unarchived.
                        if (plan.isRepeatPending(epoch, getDoneAt(epoch, plan))) {
                            donePlans.put(plan.id, plan);
                        } else {
                            activePlans.put(plan.id, plan);
                        }
                    }
                }
            }
        }
    }

    /**
     * Builds a records row; a missing plan or category is stored as id 0 instead of failing. The
     * same positional mapping as parseRecord applies: flags to done_at, order to chk_cnt, done to
     * notified.
     */
    public static HashMap recordToMap(ScheduleEntry record) {
        final String key = "";
        HashMap map = new HashMap();
        map.put("usr_id", key + record.usrId);
        int planId = record.plan != null ? record.plan.id : 0;
        int catId = record.plan != null && record.plan.category != null ?
                record.plan.category.id : 0;
        map.put("plan_id", key + planId);
        map.put("cat_id", key + catId);
        map.put("depoch", key + record.epoch);
        map.put("note", record.note);
        map.put("done_at", key + record.flags);
        map.put("chk_cnt", key + record.order);
        map.put("notified", key + record.done);
        map.put("flag", record.flag);
        map.put("created_at", key + record.createdAt);
        map.put("updated_at", key + record.updatedAt);
        return map;
    }

    /**
     * Static, so it runs without a DataController. It walks the stored bounds from
     * NotificationState.loadBounds rather than the in-memory map. Each entry dated today whose
     * clock is near the current clock triggers one notification. The notified ids are then moved
     * from state.bounds into state.notified and saved.
     */
    public static void sendDueNotifications(Context context) {
        SConfigsBase.load(context);
        if (!SConfigsBase.isNotificationOn()) {
            return;
        }
        int epoch = SDateTime.getEpochTime();
        int depoch = SDateTime.getDepoch(epoch);
        int clock = SDateTime.getClock(epoch);
        NotificationState state = NotificationState.getInstance();
        ViewBounds[] bounds = NotificationState.loadBounds();
        ArrayList<Integer> ids = new ArrayList<>();
        String title, content = "";
        if (bounds != null) {
            for (ViewBounds entry : bounds) {
                if (entry.depoch == depoch) {
                    // diff is the current clock minus the entry's. With entry.clock 600, clocks
                    // 596 through 605 give diff -4 to 5 and notify, while 595 (diff -5) and 606
                    // (diff 6) do not.
                    int diff = clock - entry.clock;
                    // Notify within five minutes around the reminder clock
                    if (diff > -5 && diff <= 5) {
                        title = SDateTime.getClockString(context, entry.clock);
                        content = context.getString(R.string.notify_content) + entry.text;
                        // Sound counts as enabled only when the tone id array has two or more
                        // entries. With one entry, length - 1 is 0, and !isSoundEnabled is passed
                        // to SNotification instead.
                        boolean isSoundEnabled = SConfigsBase.getToneIdArray().length - 1 > 0;
                        if (isSoundEnabled) {
                            SNotifySounds.getInstance().stop();
                            // toneIndex is fixed at 0, so the first configured tone id is always
                            // the one played here.
                            int toneIndex = 0;
                            int toneId = SConfigsBase.getToneId(toneIndex);
                            SNotifySounds.getInstance().play(toneId);
                        }
                        SNotification notification = new SNotification(context,
                                com.velsadex.slib.R.drawable.ic_notification,
                                R.drawable.ic_notification_large,
                                !isSoundEnabled,
                                true);
                        notification.send(title, content, MainActivity.class);
                        // posX is the key that state.bounds uses, so it is collected here to
                        // remove the entry below.
                        ids.add(entry.posX);
                    }
                }
            }
            state = NotificationState.getInstance();
            if (ids.size() > 0) {
                // size is taken before deleting, so onBoundsChanged fires only when at least one
                // id was actually present in state.bounds.
                int size = state.bounds.size();
                for (int i = 0; i < ids.size(); i ++) {
                    int id = ids.get(i);
                    state.bounds.delete(id);
                    state.notified.put(id, id);
                }
                if (size != state.bounds.size()) {
                    state.onBoundsChanged();
                }
                // saveNotified runs whenever something was notified, even if no bound was removed.
                state.saveNotified();
            }
        }
    }

    /**
     * Inserts a category unless a row with the same name already exists, in which case nothing
     * changes and category.id stays as it was. On success, the id returned by insert is stored on
     * the object, and the object itself, not a copy, goes into categories.
     */
    public final void addCategory(CategoryRecord category) {
        if (category == null) {
            return;
        }
        log("addCategory " + category.name);

        // A non-null name value means a row with this name is already stored.
        synchronized (this) {
            if (mDb.table("categories").where("name", "=", category.name).value("name") != null) {
                return;
            }
        }

        HashMap map = categoryToMap(category);
        String strId;
        synchronized (this) {
            strId = mDb.table("categories").insert(map);
        }
        // An insert result that does not parse as an int is logged, leaving the category without a
        // new id and out of the map.
        try {
            int id = Integer.parseInt(strId);
            category.id = id;
            log("addCategory done: " + category.id);
            categories.put(category.id, category);
        } catch (Exception e) {
            log("Exception:" + e.getMessage());
        }
    }

    /**
     * Updates the row with category.id, and silently refuses when another id already uses the same
     * name. Keeping its own current name is allowed, because the duplicate check excludes this id.
     */
    public final void updateCategory(CategoryRecord category) {
        if (category == null) {
            return;
        }

        synchronized (this) {
            if (mDb.table("categories").where("id", "!=", "" + category.id).where("name", "=", category.name).value("name") != null) {
                return;
            }
        }

        HashMap map = categoryToMap(category);
        synchronized (this) {
            mDb.table("categories").where("id", "=", "" + category.id).update(map);
        }
        // The cache holds a copy, so later edits to the caller's object do not reach categories
        // until updateCategory is called again.
        categories.put(category.id, new CategoryRecord(category));
    }

    /**
     * Returns all categories in ItemComparator(6) order. With copy set, callers get fresh
     * CategoryRecord copies they may edit without touching the cache; otherwise they get the
     * cached objects themselves.
     */
    public final ArrayList getCategories(boolean copy) {
        ArrayList categoryList = new ArrayList();
        for (int i = 0; i < categories.size(); i ++) {
            CategoryRecord category = categories.valueAt(i);
            if (copy) {
                categoryList.add(new CategoryRecord(category));
            } else {
                categoryList.add(category);
            }
        }
        Collections.sort(categoryList, new ItemComparator(6));
        return categoryList;
    }

    /**
     * Returns the cached plan when present, otherwise reads and parses the row. Archived plans are
     * returned but not cached, and a missing id or a bad row returns null because parsePlan
     * rejects both.
     */
    public final PlanRecord getPlan(int planId) {
        PlanRecord plan = bufferedPlans.get(planId);
        if (plan != null) {
            return plan;
        }
        HashMap map = null;
        synchronized (this) {
            map = mDb.table("plans").where("id", "=", "" + planId).
                    first();
        }
        plan = parsePlan(map);
        if (plan != null && !plan.archived) {
            bufferedPlans.put(plan.id, plan);
            log("getPlan mBufferedPlans: " + bufferedPlans.size());
        }
        return plan;
    }

    /**
     * Deletes the plan's records and their stats first, then the plan row, then every in-memory
     * reference to it.
     */
    public final void deletePlan(int planId) {
        { // Delete all records of this plan as well as alarms
            SDbQuery.Query query = mDb.table("records").where("plan_id", "=", "" + planId);
            // getPlan must run before the plan row is deleted: deleteRecords needs the plan's
            // category to remove stats, and once the row is gone an uncached plan can no longer be
            // found.
            deleteRecords(query, getPlan(planId));
        }
        synchronized (this) {
            mDb.table("plans").where("id", "=", "" + planId).delete();
        }
        bufferedPlans.remove(planId);
        activePlans.remove(planId);
        donePlans.remove(planId);
        log("delPlan mBufferedPlans: " + bufferedPlans.size());
    }

    /**
     * Totals the completed column over all stats rows of the plan, across every day and category.
     */
    public final int getCompletedSum(PlanRecord plan) {
        int count = 0;
        synchronized (this) {
            count = mDb.table("stats").where("plan_id", "=", "" + plan.id).
                    sum("completed");
        }
        return count;
    }

    /**
     * Scans only activePlans, so archived plans and donePlans entries never appear. The result is
     * keyed by plan id and holds the cached objects.
     */
    public final SparseArray getPlansStartedBy(int day) {
        SparseArray plans = new SparseArray();
        for (int i = 0; i < activePlans.size(); i ++) {
            PlanRecord plan = activePlans.valueAt(i);
            if (plan != null && plan.occursOn(day)) {
                plans.put(plan.id, plan);
            }
        }
        return plans;
    }

    /**
     * Same scan as getPlansStartedBy, narrowed to plans whose category id equals catId.
     * getStatsRange uses its size as the planned count for future days.
     */
    public final SparseArray getPlansForCategoryDay(int day, int catId) {
        SparseArray plans = new SparseArray();
        for (int i = 0; i < activePlans.size(); i ++) {
            PlanRecord plan = activePlans.valueAt(i);
            if (plan != null && plan.category != null && plan.category.id == catId) {
                if (plan.occursOn(day)) {
                    plans.put(plan.id, plan);
                }
            }
        }
        return plans;
    }

    /**
     * Loads a plan's records in ascending depoch order, keyed by depoch; if two rows share a day,
     * the later one replaces the earlier in the SparseArray. Rows that parseRecord rejects are
     * skipped.
     */
    public final SparseArray getRecordsByPlan(int planId) {
        SparseArray recordMap = new SparseArray();
        List<HashMap<String, String>> items = null;
        synchronized (this) {
            items = mDb.table("records").
                    where("plan_id", "=", "" + planId).
                    orderBy("depoch", "asc").
                    get();
        }
        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                HashMap<String, String> item = items.get(i);
                ScheduleEntry entry = parseRecord(item);
                if (entry == null) {
                    continue;
                }
                recordMap.put(entry.epoch, entry);
            }
        }
        return recordMap;
    }

    /**
     * Lists a day's records as PathListItem wrappers. Days up to today show only stored rows.
     * Later days are reconciled against activePlans, so they show one entry for each plan that
     * occurs on that day.
     */
    public final ArrayList getRecordsForDay(int day) {
        ArrayList items = new ArrayList<>();
        List<HashMap<String, String>> rawItems;
        synchronized (this) {
            rawItems = mDb.table("records").
                    where("depoch", "=", "" + day).
                    orderBy("created_at", "asc").
                    get();
        }
        int today = SDateTime.getDepoch(SDateTime.getEpochTime());
        if (rawItems != null) {
            for (int i = 0; i < rawItems.size(); i++) {
                HashMap<String, String> item = rawItems.get(i);
                ScheduleEntry entry = parseRecord(item);
                if (entry == null) {
                    continue;
                }
                items.add(new PathListItem(entry));
            }
        }
        if (day > today) { // only later dates
            SparseArray startedPlans = getPlansStartedBy(day);
            /** Drop listed records whose plan does not occur on this day */
            if (items.size() > 0) {
                // Walking backwards keeps remove(i) from shifting items not yet visited. Each kept
                // item deletes its plan from startedPlans, so a second stored record of the same
                // plan finds no match and is dropped; for example, two rows for plan 7 leave only
                // the one with the higher index.
                for (int i = items.size() - 1; i >= 0; i --) {
                    PathListItem item = (PathListItem) items.get(i);
                    if (item == null || item.plan == null || item.plan.plan == null) {
                        items.remove(i);
                        continue;
                    }
                    PlanRecord plan = (PlanRecord) startedPlans.get(item.plan.plan.id);
                    if (plan == null) {
                        items.remove(i);
                        continue;
                    }
                    startedPlans.delete(item.plan.plan.id);
                }
            }
            // Plans still left in startedPlans have no stored row for the day, so an entry is made
            // for each. These entries are not inserted into records, and no id is assigned to them
            // here.
            for (int i = 0; i < startedPlans.size(); i ++) {
                PlanRecord plan = (PlanRecord) startedPlans.valueAt(i);
                if (plan == null || plan.category == null) {
                    continue;
                }
                ScheduleEntry entry = new ScheduleEntry();
                entry.plan = new PlanRecord(plan);
                entry.epoch = day;
                items.add(new PathListItem(entry));
            }
        }
        // Sorting runs after the extra entries are appended, so they are ordered together with the
        // stored ones.
        ScheduleEntry.sortByDay(items);
        return items;
    }

    /**
     * Inserts a record for the plan on the given day and makes sure one stats row exists for that
     * day, plan and category, starting at planned 1 and completed 0. Returns null without writing
     * when the plan or its category is missing.
     */
    public final ScheduleEntry addRecord(int day, PlanRecord plan) {
        if (plan == null || plan.category == null) {
            return null;
        }
        ScheduleEntry record = new ScheduleEntry();
        record.epoch = day;
        // Unlike parseRecord, the entry shares the caller's plan object rather than a copy.
        record.plan = plan;
        HashMap map = recordToMap(record);
        String strId;
        synchronized (this) {
            strId = mDb.table("records").insert(map);
        }
        log("strId " + strId);
        log(strId);
        // If the insert result does not parse, the error is logged and the record is still
        // returned, with no id assigned here.
        try {
            int id = Integer.parseInt(strId);
            record.id = id;
            log("addTask done: " + record.id);
        } catch (Exception e) {
            log("Exception:" + e.getMessage());
        }
        ClickHandler.getInstance().markDayChanged(day);
        if (plan.category != null) {
            // An existing stats row is left unchanged, so a second record for the same day does
            // not raise planned.
            ReminderRecord stat = getStat(day, plan.id, plan.category.id);
            if (stat == null) {
                stat = new ReminderRecord();
                stat.depoch = day;
                stat.catId = plan.category.id;
                stat.planId = plan.id;
                stat.planned = 1;
                stat.completed = 0;
                insertStat(stat);
            }
        }
        return record;
    }

    /**
     * Returns without change when the record has no plan or category, or when catId already equals
     * the plan's category id. Otherwise it looks up the stats row filed under catId for the
     * record's day and plan, and rewrites its cat_id to the plan's current category id. If no such
     * row exists, nothing happens.
     */
    public final void changeRecordCategory(ScheduleEntry record, int catId) {
        if (record.plan == null || record.plan.category == null ||
                record.plan.category.id == catId) {
            return;
        }
        ReminderRecord stat = getStat(record.epoch, record.plan.id, catId);
        if (stat == null) {
            return;
        }
        stat.catId = record.plan.category.id;
        updateStat(stat);
    }

    /**
     * Returns the done_at value of the plan's record as an int, or 0 for a null plan or a value
     * that does not parse. For repeatMode 0 the day is not used in the query, so the value comes
     * from whichever record of the plan the query returns.
     */
    public final int getDoneAt(int day, PlanRecord plan) {
        int doneAt = 0;
        if (plan == null) {
            return doneAt;
        }
        SDbQuery.Query query = mDb.table("records").where("plan_id", "=", "" + plan.id);
        if (plan.repeatMode != 0) {
            query = query.where("depoch", "=", "" + day);
        }
        String strVal = null;
        synchronized (this) {
            strVal = query.value("done_at");
            try {
                doneAt = Integer.parseInt(strVal);
            } catch (Exception e) {
                log("Exception: " + e.getMessage());
            }
        }
        return doneAt;
    }

    /**
     * Any non-positive day, plan id or category id returns null before querying, which addRecord
     * and reloadDay read as no existing row.
     */
    public final ReminderRecord getStat(int day, int planId, int catId) {
        if (day <= 0 || planId <= 0 || catId <= 0) {
            return null;
        }
        HashMap map = null;
        synchronized (this) {
            map = mDb.table("stats").
                    where("plan_id", "=", "" + planId).
                    where("cat_id", "=", "" + catId).
                    where("depoch", "=", "" + day).
                    first();
        }
        return parseStat(map);
    }

    /**
     * Removes every stats row for the plan's current category on that day; a null plan or category
     * removes nothing.
     */
    public final void deleteStats(int day, PlanRecord plan) {
        if (plan == null || plan.category == null) {
            return;
        }
        synchronized (this) {
            mDb.table("stats").
                    where("plan_id", "=", "" + plan.id).
                    where("cat_id", "=", "" + plan.category.id).
                    where("depoch", "=", "" + day).delete();
        }
    }

    /**
     * Inserts a stats row from the object and leaves id to AUTOINCREMENT. The new id is not read
     * back, so stat.id is not updated.
     */
    public final void insertStat(ReminderRecord stat) {
        final String key = "";
        HashMap<String, String> map = new HashMap<>();
        map.put("usr_id", key + stat.usrId);
        map.put("cat_id", key + stat.catId);
        map.put("plan_id", key + stat.planId);
        map.put("depoch", key + stat.depoch);
        map.put("completed", key + stat.completed);
        map.put("planned", key + stat.planned);
        map.put("flag", stat.flag);
        map.put("created_at", key + stat.createdAt);
        map.put("updated_at", key + stat.updatedAt);
        synchronized (this) {
            mDb.table("stats").insert(map);
        }
    }

    /**
     * Rewrites every column of the row whose id equals stat.id, so stat should come from getStat
     * or parseStat for its id to be set.
     */
    public final void updateStat(ReminderRecord stat) {
        final String key = "";
        HashMap map = new HashMap();
        map.put("usr_id", key + stat.usrId);
        map.put("cat_id", key + stat.catId);
        map.put("plan_id", key + stat.planId);
        map.put("depoch", key + stat.depoch);
        map.put("completed", key + stat.completed);
        map.put("planned", key + stat.planned);
        map.put("flag", stat.flag);
        map.put("created_at", key + stat.createdAt);
        map.put("updated_at", key + stat.updatedAt);
        synchronized (this) {
            mDb.table("stats").
                    where("id", "=", "" + stat.id).
                    update(map);
        }
    }

    /**
     * Builds one ReminderRecord per day, from depochStart to depochEnd inclusive, for a category,
     * keyed by day. Stored rows are summed per day, missing days get zeroes, and days after today
     * have planned replaced by the count of active plans occurring then.
     */
    public final SparseArray getStatsRange(int catId, int depochStart, int depochEnd) {
        SparseArray daySet = new SparseArray();
        List<HashMap<String, String>> items = null;
        synchronized (this) {
            items = mDb.table("stats").
                    where("cat_id", "=", "" + catId).
                    where("depoch", ">=", "" + depochStart).
                    where("depoch", "<=", "" + depochEnd).
                    get();
        }
        if (items != null) {
            for (int i = 0; i < items.size(); i ++) {
                HashMap<String, String> item = items.get(i);
                ReminderRecord stat = parseStat(item);
                if (stat == null) {
                    continue;
                }
                // Rows sharing a day are merged. For example, two rows on day 100 with planned 1,
                // completed 0 and planned 1, completed 1 give planned 2, completed 1. The first
                // row is copied, and later rows are added into that copy.
                ReminderRecord tmpStat = (ReminderRecord) daySet.get(stat.depoch);
                if (tmpStat == null) {
                    tmpStat = new ReminderRecord(stat);
                } else {
                    tmpStat.planned += stat.planned;
                    tmpStat.completed += stat.completed;
                }
                tmpStat.planId = 0; // reset planId as for category now
                daySet.put(tmpStat.depoch, tmpStat);
            }

        }
        // todayDepoch comes from getDepoch(0), the same call the constructor and setPlanArchived
        // use.
        int todayDepoch = SDateTime.getDepoch(0);
        for (int day = depochStart; day <= depochEnd; day ++) {
            ReminderRecord stat = (ReminderRecord) daySet.get(day);
            if (stat == null) {
                stat = new ReminderRecord();
                stat.depoch = day;
                stat.catId = catId;
                stat.planId = 0;
                stat.completed = 0;
                stat.planned = 0;
                daySet.put(day, stat);
            }
            // For future days only planned is overwritten; completed keeps whatever the stored
            // rows added up to.
            if (day > todayDepoch) {
                stat.planned = getPlansForCategoryDay(day, catId).size();
            }
        }
        return daySet;
    }

    /**
     * Writes the archived flag, then reclassifies the plan in memory. It leaves both lists; when
     * unarchived, it is cached again and placed in donePlans or activePlans with the constructor's
     * isRepeatPending test, and archiving simply drops it from bufferedPlans. The passed object
     * itself is stored and updated.
     */
    public final void setPlanArchived(PlanRecord plan, boolean archived) {
        if (plan == null) {
            return;
        }
        HashMap map = new HashMap();
        map.put("archived", "" + archived);
        synchronized (this) {
            mDb.table("plans").
                    where("id", "=", "" + plan.id).
                    update(map);
        }
        plan.archived = archived;
        int todayEpoch = SDateTime.getDepoch(0);
        activePlans.remove(plan.id);
        donePlans.remove(plan.id);
        if (!plan.archived) {
            bufferedPlans.put(plan.id, plan);
            if (plan.isRepeatPending(todayEpoch, getDoneAt(todayEpoch, plan))) {
                donePlans.put(plan.id, plan);
            } else {
                activePlans.put(plan.id, plan);
                // Only a plan going back into activePlans gets its records synced up to today.
                syncPlanRecords(todayEpoch, plan);
            }
        } else {
            bufferedPlans.remove(plan.id);
        }
    }

    /**
     * Marks the record's day changed for ClickHandler, removes the NotificationState bound keyed
     * by the record id, deletes the records row, then deletes the stats rows for that day, plan
     * and category. record.plan must be set for stats to go, since deleteStats ignores a null
     * plan.
     */
    public final void deleteRecord(ScheduleEntry record) {
        ClickHandler.getInstance().markDayChanged(record.epoch);
        NotificationState state = NotificationState.getInstance();
        state.bounds.delete(record.id);
        synchronized (this) {
            mDb.table("records").
                    where("id", "=", "" + record.id).
                    delete();
        }
        deleteStats(record.epoch, record.plan);
    }

    /**
     * Counts whole days since the earliest positive created_at among plans, rounding up. Returns 0
     * when there is no such plan or the value does not parse.
     */
    public final int getWithYouDays() {
        int epoch = 0;
        String strVal = null;
        synchronized (this) {
            strVal = mDb.table("plans").
                    where("created_at", ">", "0").
                    orderBy("created_at", "asc").
                    value("created_at");
        }
        try {
            epoch = Integer.parseInt(strVal);
        } catch (Exception e) {
            log("Exception: " + e.getMessage());
        }
        log("getWithYouDays => " + epoch);

        int days = 0;

        // With D seconds per day, an elapsed time of 1 second gives 1 day, exactly D gives 1, and
        // D + 1 gives 2.
        if (epoch > 0) {
            int now = SDateTime.getEpochTime();
            log("getWithYouDays => now " + now);
            // Elapsed seconds rounded up to whole days
            days = (now - epoch + SDateTime.DAY_SECOND - 1)
                    / SDateTime.DAY_SECOND;
            // A created_at later than now gives a zero or negative quotient, which is clamped to
            // 0.
            days = days > 0 ? days : 0;

            log("getWithYouDays => days " + days);
        }

        return days;
    }

    /**
     * Deletes the rows matched by query and cleans up after them. Each deleted id loses its
     * NotificationState bound, each affected day is marked changed once, and that day's stats for
     * plan are removed. plan may be null, in which case deleteStats leaves stats in place.
     */
    public final void deleteRecords(SDbQuery.Query query, PlanRecord plan) {
        if (query == null) return;
        ArrayList<String> fields = new ArrayList<>();
        fields.add("id");
        fields.add("depoch");
        List<HashMap<String, String>> items = null;
        // Reading ids and days and deleting happen in one synchronized block, so other calls in
        // this class that take the same lock cannot change rows between the two steps.
        synchronized (this) {
            items = query.get(fields);
            query.delete();
        }
        SparseIntArray dateNumSet = new SparseIntArray();
        if (items != null) {
            String strVal = null;
            int delId, depoch;
            for (HashMap<String, String> item : items) {
                try {
                    strVal = mapGet(item, "id");
                    delId = Integer.parseInt(strVal);
                    strVal = mapGet(item, "depoch");
                    depoch = Integer.parseInt(strVal);
                    // The SparseIntArray works as a set of days; for example, rows on days 10, 10
                    // and 12 leave keys 10 and 12, so each day is handled once below.
                    dateNumSet.put(depoch, depoch);
                    NotificationState.getInstance().bounds.delete(delId);
                } catch (Exception e) {
                    log("Exception: " + e.getMessage());
                }
            }
        }
        for (int i = 0; i < dateNumSet.size(); i ++) {
            int depoch = dateNumSet.keyAt(i);
            ClickHandler.getInstance().markDayChanged(depoch);
            deleteStats(depoch, plan);
        }
    }

    /**
     * Prepares a day for display and notification. It syncs records for every active plan, reloads
     * ClickHandler, rebuilds NotificationState bounds for the day, and writes notified = true for
     * stored notified ids. It then fills missing stats rows for the preceding 365 days. Syncing
     * runs first, so the records the later steps read from the table already exist.
     */
    public final void reloadDay(int day) {
        for (int i = 0; i < activePlans.size(); i++) {
            PlanRecord plan = activePlans.valueAt(i);
            syncPlanRecords(day, plan);
        }
        ClickHandler.reload(this, day, null, day, ClickHandler.getInstance().days);
        NotificationState state = NotificationState.getInstance();
        state.currentDepoch = day;
        // Bounds are rebuilt from NotificationState.loadBounds, keeping only entries dated on the
        // given day and keying them by posX, the key deleteRecord and sendDueNotifications remove
        // by.
        ViewBounds[] bounds = NotificationState.loadBounds();
        state.bounds.clear();
        if (bounds != null) {
            for (ViewBounds entry : bounds) {
                if (entry.depoch == day) {
                    state.bounds.put(entry.posX, entry);
                }
            }
        }
        state.notified.clear();
        Integer[] storedIds = null;
        // Notified ids come from a JSON integer array in shared preferences, defaulting to an
        // empty array. A parse failure leaves storedIds null, so nothing is added.
        String json = SConfigsBase.sSp.getString("TO_SET_NOTIFIED_IDS_JSON", "[]");
        JsonConverter converter = new JsonConverter();
        try {
            storedIds = (Integer[]) converter.fromJson(Integer[].class, json);
        } catch (Exception e) {
            e.getMessage();
        }
        if (storedIds != null) {
            for (int i = 0; i < storedIds.length; i ++) {
                int id = storedIds[i];
                state.notified.put(id, id);
            }
        }
        // Each collected id gets notified = true in its records row, and the in-memory set is then
        // cleared before saveNotified is called.
        SparseIntArray notified = NotificationState.getInstance().notified;
        for (int i = 0; i < notified.size(); i ++) {
            int id = notified.valueAt(i);
            HashMap map = new HashMap();
            map.put("notified", "true");
            synchronized (this) {
                mDb.table("records").
                        where("id", "=", "" + id).
                        update(map);
            }
        }
        state = NotificationState.getInstance();
        state.notified.clear();
        state.saveNotified();
        // Non-positive days skip the stats backfill.
        if (day <= 0) return;
        // The window is inclusive at both ends, so it spans 366 days; for example, day 500 covers
        // 135 through 500.
        int depochStart = day - 365;
        int depochEnd = day;
        SparseArray daySet = new SparseArray();
        // Only the columns needed to count done and planned records are fetched.
        ArrayList<String> fields = new ArrayList<>();
        fields.add("depoch");
        fields.add("plan_id");
        fields.add("done_at");
        List<HashMap<String, String>> items = null;
        synchronized (this) {
            items = mDb.table("records").
                    where("depoch", ">=", "" + depochStart).
                    where("depoch", "<=", "" + depochEnd).
                    get(fields);
        }
        if (items != null) {
            for (int i = 0; i < items.size(); i ++) {
                HashMap<String, String> item = items.get(i);
                try {
                    String valStr = mapGet(item, "depoch");
                    int epoch = Integer.parseInt(valStr);
                    ArrayList entryList = (ArrayList) daySet.get(epoch);
                    if (entryList == null) {
                        entryList = new ArrayList();
                        daySet.put(epoch, entryList);
                    }
                    ScheduleEntry entry = new ScheduleEntry();
                    entry.epoch = epoch;
                    valStr = mapGet(item, "plan_id");
                    // getPlan may return null or an archived plan here. Entries without a plan or
                    // category are skipped when counting below.
                    entry.plan = getPlan(Integer.parseInt(valStr));
                    valStr = mapGet(item, "done_at");
                    entry.flags = Integer.parseInt(valStr);
                    entryList.add(entry);
                } catch (Exception e) {
                    log("Exception: " + e.getMessage());
                }
            } // for each record
        }

        // Each day's records are grouped by category, then by plan, into a Pair of done and total
        // counts.
        for (int epoch = depochStart; epoch <= depochEnd; epoch ++) {
            List entryList = (ArrayList) daySet.get(epoch);
            if (entryList == null || entryList.isEmpty()) {
                continue;
            }
            SparseArray catSet = new SparseArray();
            for (int i = 0; i < entryList.size(); i ++) {
                ScheduleEntry entry = (ScheduleEntry) entryList.get(i);
                if (entry == null || entry.plan == null || entry.plan.category == null) {
                    continue;
                }
                int catId = entry.plan.category.id;
                int planId = entry.plan.id;
                SparseArray planTodo = (SparseArray) catSet.get(catId);
                if (planTodo == null) {
                    planTodo = new SparseArray();
                    catSet.put(catId, planTodo);
                }
                Pair todo = (Pair) planTodo.get(planId);
                if (todo == null) {
                    todo = new Pair(0, 0); // done first + count second
                    planTodo.put(planId, todo);
                }
                int done = (int) todo.first;
                int count = (int) todo.second;
                // A record counts as done when its done_at value, held in flags, is positive. For
                // example, three records of plan 7 on one day with one positive done_at give
                // Pair(1, 3), stored as completed 1 and planned 3.
                if (entry.flags > 0) {
                    done ++;
                }
                count ++;
                planTodo.put(planId, new Pair(done, count));
            } // for each record entry on a day
            for (int i = 0; i < catSet.size(); i ++) {
                int catId = catSet.keyAt(i);
                SparseArray planTodo = (SparseArray) catSet.valueAt(i);
                for (int j = 0; j < planTodo.size(); j ++) {
                    int planId = planTodo.keyAt(j);
                    // Existing stats rows are never overwritten, so the backfill only creates rows
                    // for day, plan and category combinations that have none.
                    ReminderRecord stat = getStat(epoch, planId, catId);
                    if (stat != null) {
                        continue;
                    }
                    Pair todo = (Pair) planTodo.valueAt(j);
                    if (todo == null) {
                        continue;
                    }
                    stat = new ReminderRecord();
                    stat.catId = catId;
                    stat.planId = planId;
                    stat.depoch = epoch;
                    stat.completed = (int) todo.first;
                    stat.planned = (int) todo.second;
                    insertStat(stat);
                }
            } // for each cat
        } // for each day
    }

    /**
     * Creates the records a plan should have up to day and registers them with NotificationState;
     * a null plan or one starting after day does nothing. With repeatMode 0 the plan keeps one
     * open record that moves forward to the latest open day. Any other repeatMode gets a record on
     * every day from startEpoch through day where occursOn is true.
     */
    public final void syncPlanRecords(int day, PlanRecord plan) {
        if (plan == null) {
            return;
        }
        if (plan.startEpoch > day) {
            return;
        }
        // lastEpoch is the latest stored record day at or after startEpoch, also bounded by
        // endEpoch when the plan ends after it starts. The code below treats a non-positive result
        // as no record.
        SDbQuery.Query q = mDb.table("records").
                where("plan_id", "=", "" + plan.id).
                where("depoch", ">=", "" + plan.startEpoch);
        if (plan.endEpoch > plan.startEpoch) {
            q = q.where("depoch", "<=", "" + plan.endEpoch);
        }
        int lastEpoch;
        synchronized (this) {
            lastEpoch = q.max("depoch");
        }
        // An endEpoch before startEpoch is raised to startEpoch on the in-memory plan only; this
        // method does not write it back. After this, lastUnclosedEpoch is never earlier than
        // startEpoch; for example, start 100 with end 0 and day 103 gives end 100 and
        // lastUnclosedEpoch 100.
        if (plan.endEpoch < plan.startEpoch) {
            plan.endEpoch = plan.startEpoch;
        }
        int lastUnclosedEpoch = Math.min(day, plan.endEpoch);

        if (plan.repeatMode == 0) {
            if (lastEpoch <= 0) {
                if (day < plan.startEpoch) {
                    lastUnclosedEpoch = 0;
                }
            } else {
                // The latest record is removed only when its done_at is not positive and it lies
                // before both endEpoch and lastUnclosedEpoch. For example, start 100, end 110, day
                // 105 and an open record on 103 delete the 103 row and its stats, and a record for
                // 105 is made below. Any other case sets lastUnclosedEpoch to 0, so nothing is
                // added.
                if (getDoneAt(lastEpoch, plan) <= 0 &&
                        lastEpoch < plan.endEpoch &&
                        lastEpoch < lastUnclosedEpoch) {

                    { // Delete records with no check marks
                        if (lastEpoch > 0) {
                            ClickHandler.getInstance().markDayChanged(lastEpoch);
                            NotificationState state = NotificationState.getInstance();
                            int planId = plan.id;
                            // The plan's bounds are cleared only when the deleted day is
                            // NotificationState's current day; entries are matched by comparing
                            // posY with the plan id.
                            if (lastEpoch == 0 ||
                                    lastEpoch == state.currentDepoch) {
                                for (int i = 0; i < state.bounds.size(); i ++) {
                                    ViewBounds entry = (ViewBounds) state.bounds.valueAt(i);
                                    if (entry.posY == planId) {
                                        state.bounds.delete(entry.posX);
                                    }
                                }
                            }

                            // Only this plan's row on lastEpoch is deleted, then its stats for
                            // that day, so the open record can be recreated on the newer day
                            // below.
                            synchronized (this) {
                                SDbQuery.Query query = mDb.table("records").
                                        where("plan_id", "=", "" + plan.id).
                                        where("depoch", "=", "" + lastEpoch);
                                query.delete();
                            }
                            deleteStats(lastEpoch, plan);
                        }
                    }
                } else { // Last record is closed
                    lastUnclosedEpoch = 0;
                }
            }
            // The record for lastUnclosedEpoch is reused when one already exists, otherwise added
            // together with its stats row. Either way it is handed to NotificationState.add.
            if (lastUnclosedEpoch > 0) {
                HashMap rec = null;
                synchronized (this) {
                    rec = mDb.table("records").
                            where("plan_id", "=", "" + plan.id).
                            where("depoch", "=", "" + lastUnclosedEpoch).
                            first();
                }
                ScheduleEntry record = parseRecord(rec);
                if (record == null) {
                    record = addRecord(lastUnclosedEpoch, plan);
                }
                NotificationState.getInstance().add(record);
            }
        } else {
            // For repeating plans that end after they start, the scan stops at lastUnclosedEpoch,
            // so no record is made past endEpoch; otherwise it runs up to day.
            SparseArray entryMap = new SparseArray();
            if (plan.endEpoch > plan.startEpoch) {
                day = lastUnclosedEpoch;
            }
            List<HashMap<String, String>> items = null;
            synchronized (this) {
                items = mDb.table("records").
                        where("plan_id", "=", "" + plan.id).
                        where("depoch", ">=", "" + plan.startEpoch).
                        where("depoch", "<=", "" + day).
                        get();
            }
            // Existing records are keyed by day, so the loop below inserts only the days that are
            // missing.
            if (items != null) {
                for (int i = 0; i < items.size(); i ++) {
                    HashMap<String, String> item = items.get(i);
                    ScheduleEntry record = parseRecord(item);
                    if (record == null) {
                        continue;
                    }
                    entryMap.put(record.epoch, record);
                }
            }
            // Every occurring day, whether just added or already stored, is passed to
            // NotificationState.add. For example, start 100, day 103 and a plan occurring on 101
            // and 103 add at most two records and register both.
            for (int dayToStart = plan.startEpoch;
                 dayToStart <= day;
                 dayToStart ++) {
                if (!plan.occursOn(dayToStart)) {
                    continue;
                }
                ScheduleEntry record = (ScheduleEntry) entryMap.get(dayToStart);
                if (record == null) {
                    record = addRecord(dayToStart, plan);
                }
                NotificationState.getInstance().add(record);
            }
        }
    }
}
