/*
 * Base for the main pages: subclasses pass a layout, name themselves and override only the no-op
 * hooks they need.
 */
package com.velsadex.todo;

import com.velsadex.slib.core.SFragment;

abstract class PageFragment extends SFragment {
    private static final String TAG = "PageFragment";
    private static final boolean DEBUG = false;

    public PageFragment(int layoutId) {
        super(layoutId);
    }

    abstract String name();

    public void onTopBtnClick() {}

    public void onTitleClick() {}

    public void updatePerMinute() {}

    public void onSystemDateChanged(int newDepoch) {}

    /**
     * True when there is no host or the host's current page name differs from name().
     */
    protected boolean notCurPage() {
        MainActivity activity = (MainActivity) getHost();
        if (null == activity)
            return true;

        return !activity.curPageName().equals(name());
    }

    private static void log(String s) {
    }
}
