/*
 * Holds one plan category as a record with a name and a rank. It can be copied through the copy
 * constructor and turned to and from text with a Serializer. getLabel gives the display text for
 * the category.
 */
package app.plan;

import com.velsadex.slib.platform.SRecord;
import com.velsadex.todo.R;

import codec.Serializer;

import java.util.HashMap;

public final class CategoryRecord extends SRecord {
    /**
     * Three preset keys and three string resource ids, listed in the same order.
     */
    public static final String[] presetKeys = {"$CHKIN$", "$WORK$", "$LIFE$"};
    public static final int[] presetNameIds = {R.string.category_check_in, R.string.category_work_plan,
            R.string.category_daily_life};
    public static final HashMap labels = new HashMap<>();
    public String name;
    public int rank;

    public CategoryRecord() {
        this.name = "";
        this.rank = 0;
    }

    public CategoryRecord(CategoryRecord categoryRecord) {
        super(categoryRecord);
        this.name = categoryRecord.name;
        this.rank = categoryRecord.rank;
    }

    @Override
    public final String encode() {
        return new Serializer().serialize(this);
    }

    @Override
    public final SRecord decode(String json) {
        return (CategoryRecord) new Serializer().deserialize(CategoryRecord.class, json);
    }

    public final String getLabel() {
        // Looks up the stored name in the shared labels map and falls back to the raw name when
        // there is no entry, so an unmapped category shows its name as typed.
        String label = (String) labels.get(this.name);
        return label != null ? label : this.name;
    }
}
