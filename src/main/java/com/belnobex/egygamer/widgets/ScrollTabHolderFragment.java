package com.belnobex.egygamer.widgets;

import android.support.v4.app.Fragment;
import android.widget.AbsListView;

/**
 * A page of a tabbed host that reports its list's scrolling to the host through mScrollTabHolder.
 * Subclasses implement adjustScroll.
 */
public abstract class ScrollTabHolderFragment extends Fragment implements ScrollTabHolder {

    protected ScrollTabHolder mScrollTabHolder;

    public void setScrollTabHolder(ScrollTabHolder scrollTabHolder) {
        mScrollTabHolder = scrollTabHolder;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount, int pagePosition, PagerSlidingTabStrip pagerSlidingTabStrip) {
        // The page itself does nothing; its list listener calls mScrollTabHolder instead.
    }
}
