/*
 * Defines a category record with a name and a sort number sn, encoded to and decoded from JSON
 * with Gson. load returns the three built-in categories, whose names are reserved keys and whose
 * sn values are 1 to 3. When given a context, load also refreshes a static map from those keys to
 * localized strings, which getName uses for display. compare and sort order categories by sn:
 * positive values ascend, and non-positive values and nulls go last.
 */
package com.velsadex.todo;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.velsadex.slib.platform.SRecord;

import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class Category extends SRecord {
    private static final boolean DEBUG = BuildConfig.DEBUG && false;
    private static final String TAG = "Category";

    /**
     * These two arrays are parallel by index: the key stored in name and the string resource shown
     * for it.
     */
    private static final String[] INNER_CATEGORIES = new String[]{"$CHKIN$", "$WORK$", "$LIFE$"};
    private static final int[] INNER_CATEGORY_STRING_RES = new int[]{R.string.category_check_in, R.string.category_work_plan, R.string.category_daily_life};
    /**
     * The map is shared by every Category and stays empty until load runs with a non-null context.
     * Until then, getName returns the raw key.
     */
    private static final HashMap<String, String> mInnerTypeNames = new HashMap<>();

    String name;
    int sn;

    Category() {
        name = "";
        sn = 0;
    }

    Category(Category cat) {
        super(cat);
        name = cat.name;
        sn = cat.sn;
    }

    @Override
    public Category decode(String json) {
        return new Gson().fromJson(json, Category.class);
    }

    @Override
    public String encode() {
        return new Gson().toJson(this);
    }

    static Category[] load(Context context) {
        if (context != null) {
            mInnerTypeNames.clear();
            for (int i = 0; i < INNER_CATEGORIES.length; i++) {
                mInnerTypeNames.put(INNER_CATEGORIES[i], context.getString(INNER_CATEGORY_STRING_RES[i]));
            }
        }
        Category[] ret = new Category[INNER_CATEGORIES.length];
        for (int i = 0; i < INNER_CATEGORIES.length; i++) {
            Category category = new Category();
            ret[i] = category;
            category.name = INNER_CATEGORIES[i];
            category.sn = i + 1;
        }
        return ret;
    }

    boolean isEmpty() {
        // A category counts as empty when it has no positive id or no name, for example a record
        // that has not yet been stored.
        return id <= 0 || name == null || name.isEmpty();
    }

    String getName() {
        String name = mInnerTypeNames.get(this.name);
        if (name != null) {
            return name;
        }
        return this.name;
    }

    /**
     * Nulls sort after non-null categories, and sn values of zero or less sort after positive
     * ones. Two categories with equal sn, or with both sn values non-positive, compare as equal.
     * Otherwise the result is the difference, so sn 2 against sn 5 gives −3 and the first comes
     * first.
     */
    private static int compare(Category c1, Category c2) {
        if (c1 == null && c2 == null) {
            return 0;
        }
        if (c1 == null) {
            return 1;
        }
        if (c2 == null) {
            return -1;
        }
        if (c1.sn == c2.sn) {
            return 0;
        }
        if (c1.sn <= 0 && c2.sn <= 0) {
            return 0;
        }
        if (c1.sn <= 0) {
            return 1;
        }
        if (c2.sn <= 0) {
            return -1;
        }
        return c1.sn - c2.sn;
    }

    static void sort(List<Category> cats) {
        if (cats == null) {
            return;
        }
        cats.sort(new SComparator());
    }

    public static class SComparator implements Comparator<Category> {
        @Override
        public int compare(Category c1, Category c2) {
            return Category.compare(c1, c2);
        }
    }

    private static void log(final String txt) {
        if (BuildConfig.DEBUG && DEBUG) {
            Log.d(TAG, txt);
        }
    }
}
