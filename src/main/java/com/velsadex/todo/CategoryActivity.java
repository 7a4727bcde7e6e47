/*
 * Shows the category list and an edit mode for reordering, editing, adding and deleting
 * categories. Outside edit mode the rows are the categories from DataController plus an append
 * row, which opens the dialog for a new category. In edit mode, OPT_SN picks categories one by one
 * into mSortedCats. Picked categories are listed first and marked selected. Done numbers them 1..
 * in pick order, numbers the rest after them and saves everything, while Cancel saves nothing.
 * After each DataController write, the callback reloads the categories and rebuilds the rows with
 * setupList.
 */
package com.velsadex.todo;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.velsadex.slib.activity.SActivityBase;
import com.velsadex.slib.list.SListView;
import com.velsadex.slib.widget.SPromptWindow;

import java.util.ArrayList;
import java.util.List;

public class CategoryActivity extends SActivityBase {
    private static final boolean DEBUG = BuildConfig.DEBUG && false;
    private static final String TAG = "CategoryActivity";

    /**
     * The categories as loaded from DataController; their sn fields are renumbered in place during
     * editing and deletion.
     */
    private List<Category> mCategories;
    /**
     * Copies of the categories picked in edit mode, in pick order; they are matched against
     * mCategories by id, not by reference.
     */
    private final List<Category> mSortedCats = new ArrayList<>();
    private boolean mEditing;
    private SPromptWindow mPromptWindow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        passwordProtectLayResId = R.id.lay_cate_password_protect;
        overrideOpenTransition(R.anim.anim_activity_in_from_right,
                R.anim.anim_activity_out_to_left);
        setContentView(R.layout.activity_category, R.id.category_main_view);
        loadCategories();
        mPromptWindow = new SPromptWindow(this);

        findViewById(R.id.sib_cate_back).setOnClickListener(view -> {
            finish();
        });
        findViewById(R.id.stb_cate_cancel).setOnClickListener(view -> {
            cancelEdit();
        });
        findViewById(R.id.stb_cate_opt).setOnClickListener(view -> {
            toggleDoneEdit();
        });
        updateBtn();
        setupList();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        overrideCloseTransition(R.anim.anim_activity_stay_put,
                R.anim.anim_activity_out_to_left);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first closes an open prompt, then leaves edit mode, and only after that falls
        // through to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mPromptWindow != null && mPromptWindow.isShowing()) {
                mPromptWindow.close();
                return true;
            }
            if (mEditing) {
                cancelEdit();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    private void loadCategories() {
        DataController ctrl = DataController.major(this);
        mCategories = ctrl.getCategories(true);
    }

    private void updateBtn() {
        View cb = findViewById(R.id.sib_cate_back);
        View cc = findViewById(R.id.stb_cate_cancel);
        TextView co = findViewById(R.id.stb_cate_opt);
        if (mEditing) {
            cb.setVisibility(View.GONE);
            cc.setVisibility(View.VISIBLE);
            co.setText(getString(R.string.slib_done));
        } else {
            cb.setVisibility(View.VISIBLE);
            cc.setVisibility(View.GONE);
            co.setText(getString(R.string.slib_edit));
        }
    }

    private void setupList() {
        if (mCategories == null) {
            return;
        }
        // wPos counts the picked rows added so far, so their positions are 0 to k−1.
        // lastSelectable is handed to setSelMax: zero outside edit mode and Integer.MAX_VALUE in
        // edit mode.
        int wPos = 0;
        int lastSelectable = 0;
        List<SListView.Item> items = new ArrayList<>();
        List<Integer> selectedPositions = new ArrayList<>();

        // Null entries are skipped without advancing wPos, so each recorded position matches a
        // real row.
        if (mEditing) {
            lastSelectable = Integer.MAX_VALUE;
            for (int i = 0; i < mSortedCats.size(); i++) {
                Category category = mSortedCats.get(i);
                if (category == null) {
                    continue;
                }
                items.add(CategoryListView.newEditItem(category, !mCategories.isEmpty()));
                selectedPositions.add(wPos);
                wPos++;
            }
        }
        for (int i = 0; i < mCategories.size(); i++) {
            Category category = mCategories.get(i);
            // Picked categories were already listed at the top, so skipping them here shows each
            // category exactly once.
            if (mEditing && inSortedList(category)) {
                continue;
            }
            if (category == null) {
                continue;
            }
            items.add(mEditing ? CategoryListView.newEditItem(category, !mCategories.isEmpty()) : CategoryListView.newItem(category));
        }
        // The append row carries no category, which is how the click callback tells it apart (cat
        // == null).
        if (!mEditing) {
            items.add(CategoryListView.newAppendItem(false));
        }

        CategoryListView listView = findViewById(R.id.slv_cate_list);
        listView.setSelMax(lastSelectable);
        listView.setItems(items);
        listView.setSelected(selectedPositions);
        listView.setItemClickCallback((position, item) -> {
            CategoryListView.ItemData d = CategoryListView.getData(item);
            Category cat = d != null ? d.cat : null;
            // In edit mode, tapping a category opens its editor. Outside edit mode, only the
            // append row opens the dialog, for a new category, and tapping a category does
            // nothing.
            if (mEditing && cat != null) {
                openEditDialog(cat);
            } else if (!mEditing && cat == null) {
                openEditDialog(null);
            }
        });
        listView.setOptionCallback((option, item) -> {
            CategoryListView.ItemData d = CategoryListView.getData(item);
            Category cat = d != null ? d.cat : null;
            if (cat != null) {
                // OPT_DELETE deletes the category and OPT_SN toggles it in the picked order.
                if (option == CategoryListView.OPT_DELETE) {
                    deleteCategory(cat);
                } else if (option == CategoryListView.OPT_SN) {
                    toggleSelect(cat);
                }
            }
        });
    }

    private boolean inSortedList(Category cat) {
        if (cat == null) {
            return false;
        }
        for (Category category : mSortedCats) {
            // The match is by id because mSortedCats holds copies made in toggleSelect.
            if (category.id == cat.id) {
                return true;
            }
        }
        return false;
    }

    /**
     * Nothing is written to storage, and the leftover picks are cleared when editing starts again.
     */
    private void cancelEdit() {
        mEditing = false;
        updateBtn();
        setupList();
    }

    /**
     * On Done, the list is not rebuilt here; the save callback in saveSn reloads and rebuilds it,
     * while updateBtn switches the buttons straight away.
     */
    private void toggleDoneEdit() {
        if (mEditing) {
            saveSn();
            mEditing = false;
        } else {
            mSortedCats.clear();
            // Renumbers the current list 1..n in its displayed order before any picks are made.
            rebuildSn(mCategories);
            mEditing = true;
            setupList();
        }
        updateBtn();
    }

    /**
     * Picked categories get sn from 1 in pick order, and the rest continue in their list order.
     * For example, with A, B, C, D and picks C then A, the order becomes C=1, A=2, B=3, D=4, and
     * the list is saved in that order.
     */
    private void saveSn() {
        int sn = 1;
        for (int i = 0; i < mSortedCats.size(); i++) {
            Category category = mSortedCats.get(i);
            category.sn = sn;
            sn++;
        }
        // The saved list holds the picked copies followed by the unpicked originals from
        // mCategories.
        List<Category> list = new ArrayList<>(mSortedCats);
        for (int i = 0; i < mCategories.size(); i++) {
            Category category = mCategories.get(i);
            if (inSortedList(category)) {
                continue;
            }
            category.sn = sn;
            sn++;
            list.add(category);
        }

        DataController ctrl = DataController.major(this);
        ctrl.saveCategories(list, () -> {
            loadCategories();
            setupList();
        });
    }

    private void rebuildSn(List<Category> list) {
        if (list == null) {
            return;
        }
        int sn = 1;
        for (int i = 0; i < list.size(); i++) {
            Category category = list.get(i);
            category.sn = sn;
            sn++;
        }
    }

    private void openEditDialog(Category category) {
        EditCategoryDialog.showDialog(this, category, (editedCategory -> {
            // An id of zero or less marks a category that has not been stored yet, so it is added
            // rather than edited.
            if (editedCategory.id <= 0) {
                DataController ctrl = DataController.major(this);
                ctrl.addCategory(editedCategory, () -> {
                    loadCategories();
                    setupList();
                });
            } else {
                DataController ctrl = DataController.major(this);
                ctrl.editCategory(editedCategory, () -> {
                    loadCategories();
                    setupList();
                });
            }
        }));
    }

    private void deleteCategory(Category cat) {
        log("deleteCategory OUT");
        if (mPromptWindow == null) {
            return;
        }
        log("deleteCategory IN");
        mPromptWindow.setupButtons(getString(R.string.slib_ok), 1, getString(R.string.slib_cancel), 1);
        // The delete runs only when the prompt closes with result 1.
        mPromptWindow.setOnWindowClosed(result -> {
            if (result == 1) {
                DataController ctrl = DataController.major(this);
                ctrl.delCategory(cat, () -> {
                    // Rather than reloading, the deleted category is dropped from both lists by id
                    // and each list is renumbered, so sn stays contiguous from 1.
                    removeFromList(cat, mCategories);
                    removeFromList(cat, mSortedCats);
                    rebuildSn(mCategories);
                    rebuildSn(mSortedCats);
                    setupList();
                });
            }
        });
        mPromptWindow.open(0, getString(R.string.cateogry_del_confirm_question), null);
    }

    /**
     * Only the first entry with a matching id is removed.
     */
    private void removeFromList(Category category, List<Category> list) {
        if (category == null || list == null) {
            return;
        }
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).id == category.id) {
                list.remove(i);
                break;
            }
        }
    }

    private void toggleSelect(Category category) {
        if (inSortedList(category)) {
            mSortedCats.remove(category);
        } else {
            // A copy is picked, so sn changes made while editing do not touch the loaded category
            // until saveSn stores the list.
            mSortedCats.add(new Category(category));
        }
        // After every add or remove, the remaining picks are renumbered 1..k in pick order.
        for (int i = 0; i < mSortedCats.size(); i++) {
            Category cat = mSortedCats.get(i);
            cat.sn = i + 1;
        }
        setupList();
    }

    /**
     * A null caller starts nothing.
     */
    public static void startActivity(SActivityBase from) {
        if (from != null) {
            Intent intent = new Intent(from, CategoryActivity.class);
            from.startActivity(intent);
        }
    }

    private static void log(final String txt) {
        if (BuildConfig.DEBUG && DEBUG) {
            Log.d(TAG, txt);
        }
    }
}
