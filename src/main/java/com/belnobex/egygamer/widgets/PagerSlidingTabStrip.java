package com.belnobex.egygamer.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of tabs above a ViewPager, one per page. Text tabs show the titles given to
 * addTabCustomView and share the width; with an IconTabProvider adapter each tab is that icon, and
 * the current page's tab shows the selected-tab drawable. A tap on a tab opens its page, and a line
 * of the indicator colour under the current tab follows the pager.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

    /**
     * Implemented by a pager adapter whose tabs are icons.
     */
    public interface IconTabProvider {
        int getPageIconResId(int position);
    }

    private LinearLayout tabsContainer;
    private ViewPager pager;
    private String[] titles;
    private int selectedTabSrc;
    private int currentPosition;
    private float currentPositionOffset;
    private int indicatorHeight, tabPadding;
    private Paint indicatorPaint = new Paint();

    private final ViewPager.OnPageChangeListener pageListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            currentPosition = position;
            currentPositionOffset = positionOffset;
            invalidate();
        }

        @Override
        public void onPageSelected(int position) {
            // Also covers a page set without scrolling, which reports no onPageScrolled.
            currentPosition = position;
            currentPositionOffset = 0;
            selectTab(position);
        }
    };

    public PagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFillViewport(true);
        setHorizontalScrollBarEnabled(false);
        tabsContainer = new LinearLayout(context);
        tabsContainer.setGravity(Gravity.CENTER);
        addView(tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        indicatorHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics());
        tabPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
    }

    public void setIndicatorColor(int color) {
        indicatorPaint.setColor(color);
        invalidate();
    }

    /**
     * Titles of the text tabs, one per page. Must be given before setViewPager.
     */
    public void addTabCustomView(String[] titles) {
        this.titles = titles;
    }

    /**
     * Drawable of the current page's tab when the adapter is an IconTabProvider. Must be given
     * before setViewPager.
     */
    public void setSelectedTabSrc(int selectedTabSrc) {
        this.selectedTabSrc = selectedTabSrc;
    }

    /**
     * Builds one tab per page of the pager's adapter, which must be set first. Calling it again,
     * for instance after a new adapter, rebuilds the tabs.
     */
    public void setViewPager(ViewPager viewPager) {
        if (pager != null) {
            pager.removeOnPageChangeListener(pageListener);
        }
        pager = viewPager;
        pager.addOnPageChangeListener(pageListener);
        tabsContainer.removeAllViews();
        PagerAdapter adapter = pager.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View tab;
            LinearLayout.LayoutParams params;
            if (adapter instanceof IconTabProvider) {
                tab = new ImageView(getContext());
                tab.setPadding(tabPadding, 0, tabPadding, 0);
                params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            } else {
                TextView textView = new TextView(getContext());
                textView.setText(titles[i]);
                textView.setGravity(Gravity.CENTER);
                textView.setTextColor(Color.WHITE);
                tab = textView;
                params = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f);
            }
            final int position = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    pager.setCurrentItem(position);
                }
            });
            tabsContainer.addView(tab, params);
        }
        currentPosition = pager.getCurrentItem();
        currentPositionOffset = 0;
        selectTab(currentPosition);
    }

    /**
     * Gives icon tabs their icons, the selected-tab drawable for the tab at position.
     */
    private void selectTab(int position) {
        if (pager.getAdapter() instanceof IconTabProvider) {
            IconTabProvider provider = (IconTabProvider) pager.getAdapter();
            for (int i = 0; i < tabsContainer.getChildCount(); i++) {
                int icon = i == position && selectedTabSrc != 0 ? selectedTabSrc : provider.getPageIconResId(i);
                ((ImageView) tabsContainer.getChildAt(i)).setImageResource(icon);
            }
        }
        invalidate();
    }

    /**
     * Draws the indicator under the current tab, moved toward the next tab by the scroll offset.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (tabsContainer.getChildCount() == 0) {
            return;
        }
        View tab = tabsContainer.getChildAt(currentPosition);
        float left = tab.getLeft();
        float right = tab.getRight();
        if (currentPositionOffset > 0 && currentPosition + 1 < tabsContainer.getChildCount()) {
            View next = tabsContainer.getChildAt(currentPosition + 1);
            left += (next.getLeft() - left) * currentPositionOffset;
            right += (next.getRight() - right) * currentPositionOffset;
        }
        canvas.drawRect(left, getHeight() - indicatorHeight, right, getHeight(), indicatorPaint);
    }
}
