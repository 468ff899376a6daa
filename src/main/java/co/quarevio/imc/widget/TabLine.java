/*
 * Tab strip that drives a ViewPager from child TabButtons declared in layout XML rather than
 * created from the adapter. setViewPager must be called before any tab click or setCurrentItem: it
 * registers this view as the pager's page change listener, then labels each child from the pager's
 * FragmentsAdapterEx and gives it a click listener holding its index. Page selections from the
 * pager come back through onPageSelected, which marks the matching child selected and then
 * forwards the event to an optional outer listener.
 */
package co.quarevio.imc.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.viewpagerindicator.PageIndicator;
import com.viewpagerindicator.TabPageIndicator;

/**
 * Tab navigation bound to a ViewPager; each child of this layout is a
 * TabButton representing one page of the pager's adapter.
 */
public class TabLine extends LinearLayout implements PageIndicator
{
    private int mSelectedTabIndex;
    private ViewPager mViewPager;
    /**
     * Outer listener that receives every page event after this view handles it; the pager itself
     * only reports to this view.
     */
    private ViewPager.OnPageChangeListener mListener;
    private TabPageIndicator.OnTabReselectedListener mTabReselectedListener;

    public TabLine(Context context) {
        super(context);
    }

    public TabLine(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TabLine(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnTabReselectedListener(TabPageIndicator.OnTabReselectedListener listener) {
        mTabReselectedListener = listener;
    }
    
    /**
     * Bind FragmentAdapter to TabLine
     */
    private void setupTabs(FragmentsAdapterEx adapter)
    {
        // The children count must not exceed the adapter's pages, or the adapter is asked for
        // titles and icons past its last page; every child must be a TabButton or the cast fails.
        int tabsCount = getChildCount(); // get from XML
        
        for (int i = 0; i < tabsCount; i++) {
            // add click listener
            TabButton tab = (TabButton)this.getChildAt(i); 
            // Each listener captures its own index, so clicking the third child asks the pager for
            // page 2.
            tab.setOnClickListener(new TabClickListener(i));
            
            // set tab title and icon
            tab.setLabelText(adapter.getPageTitle(i));
            tab.setIcon(adapter.getIconResId(i));
        }
    }

    class TabClickListener implements View.OnClickListener
    {
        final int index;

        TabClickListener(int index) {
            this.index = index;
        }

        @Override
        public void onClick(View v) {
            // Read before switching, so a click on the tab already showing, e.g. current 1 and
            // index 1, reports a reselect while a click on any other tab does not.
            int oldSelected = mViewPager.getCurrentItem();
            int newSelected = index;
            
            mViewPager.setCurrentItem(newSelected);
            
            if (oldSelected == newSelected && mTabReselectedListener != null) {
                mTabReselectedListener.onTabReselected(newSelected);
            }
        }
    }
    
    // ------------------- PageIndicator Implementation methods ---------------- //
    
    @Override
    public void setViewPager(ViewPager view)
    {
        // Binding the same pager again returns early, so tabs are not set up twice.
        if (mViewPager == view) {
            return;
        }
        // Detaches this view from the old pager so its page events stop arriving here.
        if (mViewPager != null) {
            // remove listener from previous ViewPager
            mViewPager.setOnPageChangeListener(null);
        }

        // The adapter must be a FragmentsAdapterEx; the null check comes before the new pager is
        // stored, so on failure mViewPager still refers to the old pager, whose listener has
        // already been cleared.
        FragmentsAdapterEx adapter = (FragmentsAdapterEx) view.getAdapter();
        if (adapter == null) {
            throw new IllegalStateException("ViewPager does not have adapter instance.");
        }

        mViewPager = view;
        view.setOnPageChangeListener(this);

        this.setupTabs(adapter);

        notifyDataSetChanged();
    }

    @Override
    public void setViewPager(ViewPager view, int initialPosition)
    {
        setViewPager(view);
        // Runs after binding because setCurrentItem throws while no pager is bound.
        setCurrentItem(initialPosition);
    }
    
    @Override
    public void setCurrentItem(int item)
    {
        if (mViewPager == null) {
            throw new IllegalStateException("ViewPager has not been bound.");
        }
        // No range check: an index outside 0 to childCount - 1 leaves every tab unselected.
        mSelectedTabIndex = item;
        mViewPager.setCurrentItem(item);

        int tabCount = getChildCount();
        for (int i = 0; i < tabCount; i++) {
            View child = getChildAt(i);
            boolean isSelected = (i == item);
            child.setSelected(isSelected);
        }
    }
    
    @Override
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener)
    {
        mListener = listener;
    }

    /**
     * Does nothing; the tabs are the children declared in the layout.
     */
    @Override
    public void notifyDataSetChanged()
    {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
    {
        if (mListener != null) {
            mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position)
    {
        // Keeps the tab highlight in step with swipes as well as clicks before the outer listener
        // sees the change.
        setCurrentItem(position);
        if (mListener != null) {
            mListener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state)
    {
        if (mListener != null) {
            mListener.onPageScrollStateChanged(state);
        }
    }
    
}
