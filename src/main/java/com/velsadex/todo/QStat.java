/*
 * Holds one statistics record linking a category id, a plan id and a day number with completed and
 * planned counts, serialised to JSON with Gson through the SRecord encode and decode pair.
 */
package com.velsadex.todo;

import com.google.gson.Gson;
import com.velsadex.slib.calendar.STimestamp;
import com.velsadex.slib.platform.SRecord;

class QStat extends SRecord {
    private static final boolean DEBUG = false;
    private static final String TAG = "QStat";

    int catId = 0;
    int planId = 0;
    int depoch = STimestamp.depNull();
    int completed = 0;
    int planned = 0;

    QStat() {
        super();

        catId = 0;
        planId = 0;
        depoch = STimestamp.depNull();
        completed = 0;
        planned = 0;
    }

    QStat(QStat stat) {
        super(stat);

        catId = stat.catId;
        planId = stat.planId;
        depoch = stat.depoch;
        completed = stat.completed;
        planned = stat.planned;
    }

    @Override
    public QStat decode(String json) {
        return (new Gson()).fromJson(json, QStat.class);
    }

    @Override
    public String encode() {
        return (new Gson()).toJson(this);
    }

    boolean isEmpty() {
        // A record counts as empty when its own id, either linked id is zero or negative, or its
        // day is the null day.
        return id <= 0 || catId <= 0 || planId <= 0 || STimestamp.isDepNull(depoch);
    }

    private static void log(String log) {
    }
}
