package com.velsadex.slib.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Fluent queries over an open database. table() starts a new, empty Query; its where, join, order,
 * group and limit parts add up, and a terminal call (get, first, value, max, min, count, sumList,
 * insert, update, delete) runs it. Values are always bound as parameters; a null value means SQL
 * NULL. A Query stays as it was after a terminal call, so it can run again. Rows come back as maps
 * from the cursor's column names to the text of the values (null for SQL NULL).
 */
public class SDbQuery {
    private static final boolean DEBUG = false;
    private static final String TAG = "SDbQuery";

    private final SQLiteDatabase mDb;

    public SDbQuery(SQLiteDatabase db) {
        mDb = db;
    }

    public Query table(String name) {
        return new Query(mDb, name);
    }

    public static class Query {
        private final SQLiteDatabase mDb;
        private final String mTable;
        private final StringBuilder mWhere = new StringBuilder();
        private final List<String> mArgs = new ArrayList<>();
        // True right after an opening parenthesis, where no connector may follow.
        private boolean mOpened = false;
        private final StringBuilder mJoins = new StringBuilder();
        private final List<String> mOrders = new ArrayList<>();
        private final List<String> mGroups = new ArrayList<>();
        private int mLimit = -1;

        private Query(SQLiteDatabase db, String table) {
            mDb = db;
            mTable = table;
        }

        public Query where(String col, String op, String val) {
            return addCondition("AND", col, op, val);
        }

        public Query orWhere(String col, String op, String val) {
            return addCondition("OR", col, op, val);
        }

        public Query parenthesisOpen() {
            addConnector("AND");
            mWhere.append("(");
            mOpened = true;
            return this;
        }

        public Query parenthesisClose() {
            mWhere.append(")");
            mOpened = false;
            return this;
        }

        public Query leftJoin(String table, String left, String op, String right) {
            mJoins.append(" LEFT JOIN ").append(table).append(" ON ").
                    append(left).append(" ").append(op).append(" ").append(right);
            return this;
        }

        /**
         * dir is "asc" or "desc".
         */
        public Query orderBy(String col, String dir) {
            mOrders.add(col + " " + dir);
            return this;
        }

        public Query groupBy(String col) {
            mGroups.add(col);
            return this;
        }

        public Query limit(int n) {
            mLimit = n;
            return this;
        }

        private void addConnector(String connector) {
            if ((mWhere.length() > 0) && !mOpened) {
                mWhere.append(" ").append(connector).append(" ");
            }
        }

        private Query addCondition(String connector, String col, String op, String val) {
            addConnector(connector);
            mOpened = false;
            if (val == null) {
                // NULL cannot be bound: = and IS test for it, != and IS NOT for its absence.
                final String o = op.trim().toUpperCase();
                if (o.equals("=") || o.equals("==") || o.equals("IS")) {
                    mWhere.append(col).append(" IS NULL");
                } else if (o.equals("!=") || o.equals("<>") || o.equals("IS NOT")) {
                    mWhere.append(col).append(" IS NOT NULL");
                } else {
                    mWhere.append(col).append(" ").append(op).append(" NULL");
                }
            } else {
                mWhere.append(col).append(" ").append(op).append(" ?");
                mArgs.add(val);
            }
            return this;
        }

        private String whereClause() {
            return (mWhere.length() > 0) ? mWhere.toString() : null;
        }

        private String[] whereArgs() {
            return mArgs.toArray(new String[0]);
        }

        private String select(String columns, boolean grouped, boolean ordered, int limit) {
            StringBuilder sql = new StringBuilder("SELECT ").append(columns).
                    append(" FROM ").append(mTable).append(mJoins);
            if (mWhere.length() > 0) {
                sql.append(" WHERE ").append(mWhere);
            }
            if (grouped && !mGroups.isEmpty()) {
                sql.append(" GROUP BY ").append(TextUtils.join(", ", mGroups));
            }
            if (ordered && !mOrders.isEmpty()) {
                sql.append(" ORDER BY ").append(TextUtils.join(", ", mOrders));
            }
            if (limit >= 0) {
                sql.append(" LIMIT ").append(limit);
            }
            return sql.toString();
        }

        private List<HashMap<String, String>> rows(String sql) {
            List<HashMap<String, String>> list = new ArrayList<>();
            log(sql + " " + mArgs);
            try (Cursor c = mDb.rawQuery(sql, whereArgs())) {
                final String[] names = c.getColumnNames();
                while (c.moveToNext()) {
                    HashMap<String, String> row = new HashMap<>();
                    for (int i = 0; i < names.length; i++) {
                        row.put(names[i], c.isNull(i) ? null : c.getString(i));
                    }
                    list.add(row);
                }
            } catch (Exception e) {
                Log.w(TAG, "query failed: " + sql, e);
                list.clear();
            }
            return list;
        }

        /**
         * All rows, all columns. An empty list when nothing matches or on an error.
         */
        public List<HashMap<String, String>> get() {
            return rows(select("*", true, true, mLimit));
        }

        /**
         * The given columns of all rows; a field may be "table.*".
         */
        public List<HashMap<String, String>> get(List<String> fields) {
            return rows(select(TextUtils.join(", ", fields), true, true, mLimit));
        }

        /**
         * The first row, or null.
         */
        public HashMap<String, String> first() {
            List<HashMap<String, String>> list = rows(select("*", true, true, 1));
            return list.isEmpty() ? null : list.get(0);
        }

        /**
         * The column of the first row; null when there is no row or the value is NULL.
         */
        public String value(String col) {
            List<HashMap<String, String>> list = rows(select(col, true, true, 1));
            if (list.isEmpty()) {
                return null;
            }
            HashMap<String, String> row = list.get(0);
            // The key is the cursor's name for the column, which drops a table prefix.
            return row.isEmpty() ? null : row.values().iterator().next();
        }

        private String aggregate(String func, String col) {
            List<HashMap<String, String>> list = rows(select(func + "(" + col + ")", false, false, -1));
            if (list.isEmpty() || list.get(0).isEmpty()) {
                return null;
            }
            return list.get(0).values().iterator().next();
        }

        private static int parseInt(String str, int def) {
            if (str == null) {
                return def;
            }
            try {
                return (int) Double.parseDouble(str);
            } catch (NumberFormatException e) {
                return def;
            }
        }

        /**
         * MAX of the column over the matching rows, or def when there is none.
         */
        public int max(String col, int def) {
            return parseInt(aggregate("MAX", col), def);
        }

        /**
         * MIN of the column over the matching rows, or def when there is none.
         */
        public int min(String col, int def) {
            return parseInt(aggregate("MIN", col), def);
        }

        /**
         * COUNT of the column's non-NULL values over the matching rows; 0 on an error.
         */
        public int count(String col) {
            return parseInt(aggregate("COUNT", col), 0);
        }

        /**
         * Per group (groupBy), the group columns and the SUM of col under the key col + "_sum".
         */
        public List<HashMap<String, String>> sumList(String col) {
            StringBuilder columns = new StringBuilder();
            for (String g : mGroups) {
                columns.append(g).append(", ");
            }
            columns.append("SUM(").append(col).append(") AS ").append(col).append("_sum");
            return rows(select(columns.toString(), true, true, mLimit));
        }

        private static ContentValues toValues(HashMap<String, String> values) {
            ContentValues cv = new ContentValues();
            for (Map.Entry<String, String> entry : values.entrySet()) {
                if (entry.getValue() == null) {
                    cv.putNull(entry.getKey());
                } else {
                    cv.put(entry.getKey(), entry.getValue());
                }
            }
            return cv;
        }

        /**
         * Inserts a row (where and joins play no part). Returns the new row id, or null on failure.
         */
        public String insert(HashMap<String, String> values) {
            try {
                final long id = mDb.insertOrThrow(mTable, null, toValues(values));
                return "" + id;
            } catch (Exception e) {
                Log.w(TAG, "insert into " + mTable + " failed", e);
                return null;
            }
        }

        /**
         * Sets the given columns on the matching rows. Returns the number of rows changed.
         */
        public int update(HashMap<String, String> values) {
            try {
                return mDb.update(mTable, toValues(values), whereClause(), whereArgs());
            } catch (Exception e) {
                Log.w(TAG, "update of " + mTable + " failed", e);
                return 0;
            }
        }

        /**
         * Deletes the matching rows, every row without a where. Returns the number deleted.
         */
        public int delete() {
            try {
                // A where clause of "1" makes SQLite count the deleted rows.
                final String where = whereClause();
                return mDb.delete(mTable, (where != null) ? where : "1", whereArgs());
            } catch (Exception e) {
                Log.w(TAG, "delete from " + mTable + " failed", e);
                return 0;
            }
        }
    }

    private static void log(String msg) {
        if (DEBUG) {
            Log.d(TAG, msg);
        }
    }
}
