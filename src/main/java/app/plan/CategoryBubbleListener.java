package app.plan;

import com.velsadex.todo.CategoryBubble;

public final class CategoryBubbleListener implements ItemSelectListener {
    public final int action;
    public final CategoryBubble bubble;
    public CategoryBubbleListener(CategoryBubble bubble, int action) {
        this.action = action;
        this.bubble = bubble;
    }
    @Override
    public void onSelect(CategoryItem item) {
        switch (action) {
            case 0:
                // The handler is optional, and it is cast to CategoryBubbleHandler, so when set it
                // must be of that type.
                if (bubble.eventHandler != null) {
                    ((CategoryBubbleHandler) bubble.eventHandler).onCategoryChosen(item.category);
                }
                bubble.hide();
                break;
            default:
                if (this.bubble.eventHandler != null) {
                    ((CategoryBubbleHandler) this.bubble.eventHandler).onCategoryChosen(null);
                }
                break;
        }
    }
}
