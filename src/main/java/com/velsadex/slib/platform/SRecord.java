package com.velsadex.slib.platform;

import com.velsadex.slib.calendar.STimestamp;

/**
 * Base of a stored record. id 0 or less means the record has no row yet. The times are epoch
 * seconds. The fields are plain so that subclasses can serialise the whole record with Gson.
 */
public abstract class SRecord {
    public int id;
    public int usrId;
    public String flag;
    public long createdAt;
    public long updatedAt;

    /**
     * A new record is created and updated now.
     */
    public SRecord() {
        id = 0;
        usrId = 0;
        flag = null;
        createdAt = STimestamp.getCurEpoch();
        updatedAt = createdAt;
    }

    public SRecord(SRecord r) {
        id = r.id;
        usrId = r.usrId;
        flag = r.flag;
        createdAt = r.createdAt;
        updatedAt = r.updatedAt;
    }

    public void copy(SRecord r) {
        id = r.id;
        usrId = r.usrId;
        flag = r.flag;
        createdAt = r.createdAt;
        updatedAt = r.updatedAt;
    }

    public abstract String encode();

    /**
     * Returns a new record built from json; this one is not changed.
     */
    public abstract SRecord decode(String json);
}
