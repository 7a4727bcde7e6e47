/*
 * Record of five integer slots, all zero by default; the copy constructor carries them over after
 * super(A) copies the base part.
 */
package app.plan;

import com.velsadex.slib.platform.SRecord;

public final class ReminderRecord extends SRecord {
    public int first;
    public int second;
    public int third;
    public int fourth;
    public int fifth;

    public ReminderRecord() {
        first = 0;
        second = 0;
        third = 0;
        fourth = 0;
        fifth = 0;
    }

    public ReminderRecord(ReminderRecord A) {
        super(A);
        first = A.first;
        second = A.second;
        third = A.third;
        fourth = A.fourth;
        fifth = A.fifth;
    }

    @Override
    public String encode() {
        j4.n gson = new j4.n();
        return gson.e(this);
    }

    @Override
    public SRecord decode(String json) {
        j4.n gson = new j4.n();
        return (ReminderRecord) gson.b(ReminderRecord.class, json);
    }
}
