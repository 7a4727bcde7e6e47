/*
 * Callback receiving the CategoryItem that was selected.
 */
package app.plan;

public interface ItemSelectListener {
    void onSelect(CategoryItem item);
}
