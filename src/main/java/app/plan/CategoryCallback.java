/*
 * Callback through which a picked or edited category is handed back.
 */
package app.plan;

public interface CategoryCallback {
    void onCategoryPicked(CategoryRecord category);
}
