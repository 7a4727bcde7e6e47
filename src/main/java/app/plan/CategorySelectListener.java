package app.plan;

public interface CategorySelectListener {
    /**
     * category may be null; callers pass null as a valid choice.
     */
    void onSelect(CategoryRecord category);
}
