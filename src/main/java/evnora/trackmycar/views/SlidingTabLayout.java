package evnora.trackmycar.views;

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

import evnora.trackmycar.tools.TMCPager;

/**
 * Horizontal strip of tabs, one per pager page, titled from the pager's header titles. A tab tap
 * selects its page, and the selected tab follows the pager.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    private LinearLayout mTabStrip;
    private ViewPager mViewPager;

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        mTabStrip = new LinearLayout(context);
        // The strip wraps the width of its tabs, so the scroll view can scroll when they are wider
        // than the screen.
        addView(mTabStrip, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Builds the tabs from the pager's adapter, which must be a TMCPager and must be set first.
     */
    public void setViewPager(ViewPager viewPager) {
        mViewPager = viewPager;
        mTabStrip.removeAllViews();

        // Any other adapter type fails this cast with a ClassCastException. With no adapter set,
        // the getCount call below throws.
        TMCPager pager = (TMCPager) viewPager.getAdapter();
        // 16 dp in pixels. For example, at density 2.0 this gives 32 px on the sides and 16 px at
        // the top and bottom.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < pager.getCount(); i++) {
            // The index is copied into a final local so that each listener keeps its own position.
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(pager.getHeaderTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(padding, padding / 2, padding, padding / 2);
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mViewPager.setCurrentItem(position);
                }
            });
            mTabStrip.addView(tab);
        }

        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }
        });
        // onPageSelected fires only on later changes, so the page shown now is marked here.
        selectTab(viewPager.getCurrentItem());
    }

    /**
     * Marks the tab at the position as selected (bold, dark) and scrolls it into view.
     */
    private void selectTab(int position) {
        for (int i = 0; i < mTabStrip.getChildCount(); i++) {
            TextView tab = (TextView) mTabStrip.getChildAt(i);
            boolean selected = i == position;
            tab.setSelected(selected);
            tab.setTypeface(null, selected ? Typeface.BOLD : Typeface.NORMAL);
            tab.setTextColor(selected ? Color.BLACK : Color.GRAY);
        }
        View selectedTab = mTabStrip.getChildAt(position);
        // An out-of-range position gives null and nothing scrolls; the loop above then left every
        // tab unselected.
        if (selectedTab != null) {
            // Brings the tab's left edge to the left of the view, as far as the scroll range
            // allows.
            smoothScrollTo(selectedTab.getLeft(), 0);
        }
    }
}
