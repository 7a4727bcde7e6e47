package app.plan;

import com.velsadex.slib.core.SFragment;

/**
 * Base for tab pages. Subclasses must supply onActivate and onTopBtnClick; the other hooks default
 * to no-ops.
 */
public abstract class PageFragment extends SFragment {
    public PageFragment(int layoutId) {
        super(layoutId);
    }

    public abstract void onActivate();

    public void onDeactivate() {
    }

    public void onRefresh() {
    }

    public abstract void onTopBtnClick();
}
