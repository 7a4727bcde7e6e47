package com.velsadex.slib.platform;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.velsadex.slib.activity.SActivityBase;
import com.velsadex.slib.calendar.STimestamp;
import com.velsadex.slib.db.SDbQuery;
import com.velsadex.slib.utils.SDateTime;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Base of an app's data controller over one SQLite database. The subclass describes the schema in
 * getDbInfo() and calls initDb() once. All database work goes through query(): the works run one
 * after the other on a single worker thread, and each callback runs once on the main thread
 * afterwards, with code 0 and the work's result, or a non-zero code and null when the work failed.
 */
public abstract class SDCBase {
    private static final boolean DEBUG = false;
    private static final String TAG = "SDCBase";

    private static final int CODE_OK = 0;
    private static final int CODE_FAILED = 1;
    private static final int CODE_NO_DB = 2;

    /**
     * From this many steps on, prepareData shows a busy indicator.
     */
    private static final int PREPARE_INDICATOR_MIN_COUNT = 100;

    public static class TableEntry {
        public final String table;
        public final String sql;

        /**
         * In DbInfo.tables, sql is the whole column list of the table; in the upgrade groups it
         * is the definition of one added column.
         */
        public TableEntry(String table, String sql) {
            this.table = table;
            this.sql = sql;
        }
    }

    /**
     * An index of the schema. The app lists none (its index arrays are empty), so no index is
     * made.
     */
    public static class IndexEntry {
    }

    public static class DbInfo {
        public final String name;
        public final int version;
        public final TableEntry[] tables;
        public final TableEntry[][] tableUpgrades;

        /**
         * tableUpgrades[v - 1] holds the columns that the upgrade from version v to v + 1 adds.
         * indexes and indexUpgrades are empty (see IndexEntry) and not kept.
         */
        public DbInfo(String name, int version, TableEntry[] tables, IndexEntry[] indexes,
                      TableEntry[][] tableUpgrades, IndexEntry[][] indexUpgrades) {
            this.name = name;
            this.version = version;
            this.tables = tables;
            this.tableUpgrades = tableUpgrades;
        }
    }

    public interface QueryWork {
        Object run(SDbQuery dbq) throws Exception;
    }

    public interface QueryCallback {
        void onDone(int code, Object result);
    }

    public interface ActionCallback {
        void onDone();
    }

    public interface GetWithYouDaysCallback {
        void onDone(int days);
    }

    private final ExecutorService mWorker = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "SDCBase-worker");
        t.setDaemon(true);
        return t;
    });
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    private DbHelper mHelper = null;
    // Touched on the worker thread only.
    private SDbQuery mDbq = null;

    /**
     * Opens nothing: the subclass's fields, getDbInfo() among them, are not set yet.
     */
    public SDCBase() {
    }

    protected abstract DbInfo getDbInfo();

    protected int DB_VER_NUM() {
        return 1;
    }

    protected String[] TABLE_NAMES() {
        return new String[0];
    }

    /**
     * Sets up the database of getDbInfo() on the application context. It is opened, created or
     * upgraded on the worker thread by the first query.
     */
    protected void initDb(Context context) {
        Context app = context.getApplicationContext();
        mHelper = new DbHelper((app != null) ? app : context, getDbInfo());
    }

    private SDbQuery getDbq() {
        if ((mDbq == null) && (mHelper != null)) {
            mDbq = new SDbQuery(mHelper.getWritableDatabase());
        }
        return mDbq;
    }

    protected void query(QueryWork work, QueryCallback callback) {
        query(null, work, callback);
    }

    /**
     * Queues the work on the worker thread and returns at once; it may be called from any thread,
     * also from inside a running work. name only labels the work in logs.
     */
    protected void query(final String name, final QueryWork work, final QueryCallback callback) {
        mWorker.execute(() -> {
            int code = CODE_OK;
            Object result = null;
            try {
                SDbQuery dbq = getDbq();
                if (dbq == null) {
                    code = CODE_NO_DB;
                } else {
                    result = work.run(dbq);
                }
            } catch (Throwable e) {
                Log.e(TAG, "query " + name + " failed", e);
                code = CODE_FAILED;
                result = null;
            }
            log("query " + name + " done: " + code);
            final int fCode = code;
            final Object fResult = result;
            if (callback != null) {
                mMainHandler.post(() -> callback.onDone(fCode, fResult));
            }
        });
    }

    /**
     * Runs doPrepareData in one transaction on the worker, with a busy indicator over the activity
     * when getPrepareDataCount reports much to do. callback follows on the main thread with the
     * code and a null result.
     */
    public void prepareData(final SActivityBase activity, final QueryCallback callback) {
        query("prepareData", dbq -> {
            final int count = getPrepareDataCount(dbq);
            log("prepareData count: " + count);
            final boolean showBusy = (activity != null) && (count >= PREPARE_INDICATOR_MIN_COUNT);
            final View[] busy = new View[1];
            if (showBusy) {
                mMainHandler.post(() -> busy[0] = showBusyIndicator(activity));
            }
            final SQLiteDatabase db = mHelper.getWritableDatabase();
            db.beginTransaction();
            try {
                doPrepareData(dbq);
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
                if (showBusy) {
                    mMainHandler.post(() -> hideBusyIndicator(busy[0]));
                }
            }
            return null;
        }, (code, result) -> {
            if (callback != null) {
                callback.onDone(code, null);
            }
        });
    }

    private static View showBusyIndicator(SActivityBase activity) {
        if (activity.isFinishing()) {
            return null;
        }
        View content = activity.findViewById(android.R.id.content);
        if (!(content instanceof ViewGroup)) {
            return null;
        }
        FrameLayout mask = new FrameLayout(activity);
        // The mask swallows touches while the data is being prepared.
        mask.setClickable(true);
        mask.setBackgroundColor(0x66000000);
        ProgressBar bar = new ProgressBar(activity);
        mask.addView(bar, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        ((ViewGroup) content).addView(mask, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return mask;
    }

    private static void hideBusyIndicator(View mask) {
        if ((mask != null) && (mask.getParent() instanceof ViewGroup)) {
            ((ViewGroup) mask.getParent()).removeView(mask);
        }
    }

    protected void doPrepareData(SDbQuery dbq) {
    }

    protected int getPrepareDataCount(SDbQuery dbq) {
        return 0;
    }

    /**
     * Copies src.get(i) into dst.get(i) on every row where dst.get(i) is NULL.
     */
    protected void fixEpochData(SDbQuery dbq, String table, List<String> src, List<String> dst) {
        for (int i = 0; (i < src.size()) && (i < dst.size()); i++) {
            mHelper.getWritableDatabase().execSQL(
                    "UPDATE " + table + " SET " + dst.get(i) + " = " + src.get(i) +
                    " WHERE " + dst.get(i) + " IS NULL");
        }
    }

    /**
     * The number of rows where any of the fields is NULL; 0 on an error.
     */
    protected int getFixEpochDataCount(SDbQuery dbq, String table, List<String> fields) {
        if (fields.isEmpty()) {
            return 0;
        }
        // No connector follows the opening parenthesis, so the first OR joins nothing.
        SDbQuery.Query query = dbq.table(table).parenthesisOpen();
        for (String field : fields) {
            query.orWhere(field, "IS", null);
        }
        return query.parenthesisClose().count("*");
    }

    /**
     * Passes on the main thread the number of days, rounded up, since the earliest cre_at of the
     * table; 0 without rows or on an error.
     */
    protected void getWithYouDays(final String table, final GetWithYouDaysCallback callback) {
        query("getWithYouDays", dbq -> {
            final String first = dbq.table(table).
                    where("cre_at", ">", "" + STimestamp.NULL()).
                    orderBy("cre_at", "asc").
                    value("cre_at");
            if (first == null) {
                return 0;
            }
            final long seconds = STimestamp.getCurEpoch() - Long.parseLong(first);
            if (seconds <= 0) {
                return 0;
            }
            return (int) ((seconds + SDateTime.DAY_SECOND - 1) / SDateTime.DAY_SECOND);
        }, (code, result) -> {
            int days = 0;
            if ((code == CODE_OK) && (result instanceof Integer)) {
                days = (Integer) result;
            }
            if (callback != null) {
                callback.onDone(days);
            }
        });
    }

    /**
     * The value, or null when the key is missing or the value is NULL.
     */
    protected static String mapGet(HashMap<String, String> map, String key) {
        if (map == null) {
            return null;
        }
        return map.get(key);
    }

    /**
     * The value as an int; 0 when it is missing or not a number.
     */
    protected static int mapGetInt(HashMap<String, String> map, String key) {
        try {
            return Integer.parseInt(mapGet(map, key));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * The value as a depoch; depNull when it is missing or not a number.
     */
    protected static int mapGetDepoch(HashMap<String, String> map, String key) {
        try {
            return Integer.parseInt(mapGet(map, key));
        } catch (NumberFormatException e) {
            return STimestamp.depNull();
        }
    }

    /**
     * The value as epoch seconds; NULL() when it is missing or not a number.
     */
    protected static long mapGetTime(HashMap<String, String> map, String key) {
        try {
            return Long.parseLong(mapGet(map, key));
        } catch (NumberFormatException e) {
            return STimestamp.NULL();
        }
    }

    /**
     * Booleans are stored as the text "true" or "false"; "1" also counts as true.
     */
    protected static boolean mapGetBool(HashMap<String, String> map, String key) {
        final String value = mapGet(map, key);
        return "true".equalsIgnoreCase(value) || "1".equals(value);
    }

    private static class DbHelper extends SQLiteOpenHelper {
        private final DbInfo mInfo;

        DbHelper(Context context, DbInfo info) {
            super(context, info.name, null, info.version);
            mInfo = info;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            createTables(db);
        }

        /**
         * Missing tables are created whole; then, group by group, the upgrade columns that a table
         * lacks are added.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            log("onUpgrade " + oldVersion + " -> " + newVersion);
            createTables(db);
            for (int v = oldVersion; v < newVersion; v++) {
                if ((mInfo.tableUpgrades != null) && (v - 1 >= 0) && (v - 1 < mInfo.tableUpgrades.length)) {
                    for (TableEntry entry : mInfo.tableUpgrades[v - 1]) {
                        final String column = entry.sql.trim().split("\\s+")[0];
                        if (!hasColumn(db, entry.table, column)) {
                            db.execSQL("ALTER TABLE " + entry.table + " ADD COLUMN " + entry.sql);
                        }
                    }
                }
            }
        }

        /**
         * A database from a newer version is kept as it is.
         */
        @Override
        public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            log("onDowngrade " + oldVersion + " -> " + newVersion);
        }

        private void createTables(SQLiteDatabase db) {
            if (mInfo.tables == null) {
                return;
            }
            for (TableEntry entry : mInfo.tables) {
                db.execSQL("CREATE TABLE IF NOT EXISTS " + entry.table + " (" + entry.sql + ")");
            }
        }

        private static boolean hasColumn(SQLiteDatabase db, String table, String column) {
            try (Cursor c = db.rawQuery("PRAGMA table_info(" + table + ")", null)) {
                final int nameIdx = c.getColumnIndex("name");
                while (c.moveToNext()) {
                    if (column.equalsIgnoreCase(c.getString(nameIdx))) {
                        return true;
                    }
                }
            }
            return false;
        }
    }

    private static void log(String msg) {
        if (DEBUG) {
            Log.d(TAG, msg);
        }
    }
}
