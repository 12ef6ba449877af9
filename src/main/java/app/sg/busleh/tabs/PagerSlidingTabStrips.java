/*
 * Builds a row of equal-width TextView tabs inside a horizontal scroll view and keeps their look
 * in step with a ViewPager. setViewPager rebuilds the tabs from the pager's adapter and attaches a
 * single page listener. Tab taps change the pager's page, and each page change reaches select,
 * which restyles every tab. The pager needs its adapter before setViewPager, because the count and
 * titles are read from it.
 */
package app.sg.busleh.tabs;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * One tab per page of a ViewPager, titled by its adapter's getPageTitle. A tap on a tab selects
 * its page, and the selected tab stands out.
 */
public class PagerSlidingTabStrips extends HorizontalScrollView {

    LinearLayout tabsContainer;
    ViewPager pager;

    /**
     * A single listener instance, so removing it before adding it stops repeated setViewPager
     * calls from registering it twice.
     */
    final ViewPager.SimpleOnPageChangeListener pageListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            select(position);
        }
    };

    public PagerSlidingTabStrips(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Stretches the container to the full width, so the weight-1 tabs share it evenly.
        setFillViewport(true);
        tabsContainer = new LinearLayout(context);
        addView(tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setViewPager(ViewPager viewPager) {
        pager = viewPager;
        tabsContainer.removeAllViews();
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            // A final copy of the index for the click listener to capture.
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(pager.getAdapter().getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pager.setCurrentItem(position);
                }
            });
            // Zero width with weight 1 gives each tab an equal share. With three pages, each tab
            // gets a third of the width.
            tabsContainer.addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        pager.removeOnPageChangeListener(pageListener);
        pager.addOnPageChangeListener(pageListener);
        // Styles the current page right away rather than waiting for a page change.
        select(pager.getCurrentItem());
    }

    void select(int position) {
        // Highlights only the tab at position. A position outside the tabs leaves every tab plain.
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            TextView tab = (TextView) tabsContainer.getChildAt(i);
            tab.setSelected(i == position);
            tab.setTextColor(i == position ? Color.WHITE : Color.DKGRAY);
            tab.setBackgroundColor(i == position ? Color.rgb(26, 35, 126) : Color.LTGRAY);
            tab.setTypeface(null, i == position ? Typeface.BOLD : Typeface.NORMAL);
        }
    }
}
