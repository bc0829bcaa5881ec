package com.belnobex.egygamer.widgets;

import android.widget.AbsListView;

/**
 * Receives a list's scroll events together with a PagerSlidingTabStrip.
 */
public interface ScrollTabHolder {

    void adjustScroll(int scrollHeight);

    /**
     * Takes the usual AbsListView onScroll arguments, plus the page position and the tab strip.
     */
    void onScroll(AbsListView view, int firstVisibleItem,
                  int visibleItemCount, int totalItemCount, int pagePosition,PagerSlidingTabStrip pagerSlidingTabStrip);
}
