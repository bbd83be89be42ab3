/*
 * Tab strip for a ViewPager: one tab per page, titled from the adapter's page titles, with a line
 * under the selected tab that follows the pager while it scrolls. Tapping a tab shows its page.
 * setViewPager rebuilds the tabs, so it is called again whenever the pages change.
 */
package com.obralix.music.ui.custom.smarttablayout;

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
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A HorizontalScrollView holding one TabStrip. PageListener keeps three things in step with the
 * pager: the selected tab's text colour, the indicator position in TabStrip, and the scroll
 * position.
 */
public class SmartTabLayout extends HorizontalScrollView {

    /**
     * Used for the selected tab's text and for the indicator line; TEXT_COLOR is for every other
     * tab.
     */
    private static final int SELECTED_TEXT_COLOR = Color.WHITE;
    private static final int TEXT_COLOR = 0xB3FFFFFF;

    private final TabStrip tabStrip;
    /**
     * One listener instance, so setViewPager can remove it from the previous pager.
     */
    private final PageListener pageListener = new PageListener();
    private ViewPager viewPager;

    public SmartTabLayout(Context context) {
        this(context, null);
    }

    public SmartTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SmartTabLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setHorizontalScrollBarEnabled(false);
        // Stretches the strip to the layout's width when the tabs together are narrower than it.
        setFillViewport(true);
        tabStrip = new TabStrip(context);
        addView(tabStrip, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    public void setViewPager(ViewPager viewPager) {
        // Detaching first stops the old pager from moving this strip.
        if (this.viewPager != null) {
            this.viewPager.removeOnPageChangeListener(pageListener);
        }
        tabStrip.removeAllViews();
        this.viewPager = viewPager;
        // With no pager, or a pager without an adapter, the strip stays empty and nothing listens.
        if (viewPager != null && viewPager.getAdapter() != null) {
            viewPager.addOnPageChangeListener(pageListener);
            populateTabs(viewPager.getAdapter());
            // Puts the indicator under the current page right away, before any scroll event
            // arrives.
            tabStrip.onPageScrolled(viewPager.getCurrentItem(), 0f);
        }
    }

    private void populateTabs(PagerAdapter adapter) {
        // 16 dp of side padding, e.g. 32 px at density 2.
        int padding = dp(16);
        for (int i = 0; i < adapter.getCount(); i++) {
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setGravity(Gravity.CENTER);
            tab.setText(adapter.getPageTitle(i));
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            tab.setAllCaps(true);
            tab.setPadding(padding, 0, padding, 0);
            // The click reads the viewPager field when the tab is tapped, so it uses the pager set
            // most recently.
            tab.setOnClickListener(v -> viewPager.setCurrentItem(position));
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
            tabStrip.addView(tab, lp);
        }
        // Colours the current page's tab before any page event arrives.
        updateSelected(viewPager.getCurrentItem());
    }

    private void updateSelected(int position) {
        for (int i = 0; i < tabStrip.getChildCount(); i++) {
            View child = tabStrip.getChildAt(i);
            // Sets both the selected state and the text colour, so only the current tab stands
            // out.
            child.setSelected(i == position);
            if (child instanceof TextView) {
                ((TextView) child).setTextColor(i == position ? SELECTED_TEXT_COLOR : TEXT_COLOR);
            }
        }
    }

    /**
     * Scrolls so the tab, moved on by offset times its width, sits centred. With a layout width of
     * 400, tab left 500, tab width 100 and offset 0, x = 500 - 150 = 350. Negative values clamp to
     * 0, so the first tabs stay at the start.
     */
    private void scrollToTab(int position, float offset) {
        View tab = tabStrip.getChildAt(position);
        // No tab at that position: the scroll is left as it is.
        if (tab == null) return;
        int x = tab.getLeft() + (int) (offset * tab.getWidth()) - (getWidth() - tab.getWidth()) / 2;
        scrollTo(Math.max(0, x), 0);
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }

    private class PageListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // Called continuously while the pager moves, so the line and the scroll follow the
            // finger.
            tabStrip.onPageScrolled(position, positionOffset);
            scrollToTab(position, positionOffset);
        }

        @Override
        public void onPageSelected(int position) {
            // Snaps the indicator and the scroll to the selected page with offset 0.
            updateSelected(position);
            tabStrip.onPageScrolled(position, 0f);
            scrollToTab(position, 0f);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    }

    /**
     * The row of tabs; draws the selection line under the tab at the pager's position, moved
     * towards the next tab by the scroll offset.
     */
    private class TabStrip extends LinearLayout {

        private final Paint indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final int indicatorHeight;
        private int selectedPosition;
        private float selectionOffset;

        TabStrip(Context context) {
            super(context);
            // A LinearLayout without a background skips onDraw unless this flag is cleared, and
            // the indicator is drawn there.
            setWillNotDraw(false);
            setOrientation(HORIZONTAL);
            indicatorPaint.setColor(SELECTED_TEXT_COLOR);
            // A 3 dp line along the strip's bottom edge.
            indicatorHeight = dp(3);
        }

        /**
         * Stores the position and the offset, then asks for a redraw.
         */
        void onPageScrolled(int position, float offset) {
            selectedPosition = position;
            selectionOffset = offset;
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            // No tab at the position yet: no indicator.
            View selected = getChildAt(selectedPosition);
            if (selected == null) return;
            float left = selected.getLeft();
            float right = selected.getRight();
            View next = getChildAt(selectedPosition + 1);
            // Both edges slide towards the next tab. A tab at 0..100, a next tab at 100..250 and
            // offset 0.5 give 50..175. The last tab has no next, so the line stays on it.
            if (selectionOffset > 0f && next != null) {
                left += selectionOffset * (next.getLeft() - left);
                right += selectionOffset * (next.getRight() - right);
            }
            canvas.drawRect(left, getHeight() - indicatorHeight, right, getHeight(), indicatorPaint);
        }
    }
}
