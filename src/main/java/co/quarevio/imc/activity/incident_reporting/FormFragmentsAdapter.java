/*
 * Supplies the form's pages to a pager: one page per question category, then a media page at the
 * end. At any time either the security page or the safety page is left out. The constructor builds
 * every page and registers each by category id in a static map that all instances share. It then
 * hides safety and exposes only the first page. Each category page gets two callbacks: one
 * advances the pager, the other swaps which of the two types is hidden. setFullFormEnabled later
 * opens all selected pages and swiping; getItem, getTotalCount and isFilled index the selected
 * list, not the full one.
 */
package co.quarevio.imc.activity.incident_reporting;

import android.content.Context;
import android.support.v4.app.FragmentManager;

import co.quarevio.imc.activity.incident_reporting.form.IncidentReportFormFragment;
import co.quarevio.imc.activity.incident_reporting.form.MediaFormFragment;
import co.quarevio.imc.client.model.QuestionsCategory;
import co.quarevio.imc.utilities.Action;
import co.quarevio.imc.utilities.ActionEx;
import co.quarevio.imc.widget.FormPager;
import co.quarevio.imc.widget.FragmentsAdapterEx;
import co.quarevio.imc.widget.LayoutFragment;

import com.viewpagerindicator.PageIndicator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class FormFragmentsAdapter extends FragmentsAdapterEx {

    /**
     * Category ids that skipFragment compares with each page's getCategoryId to find the security
     * and safety pages; the enum below carries them.
     */
    public static final String SECURITY_FRAGMENT_ID = "1";

    public static final String SAFETY_FRAGMENT_ID = "2";

	private ArrayList<IncidentReportFormFragment> mFragments;

	private ArrayList<IncidentReportFormFragment> mSelectedFragments;

    /**
     * Static, so entries outlive the adapter, and a later adapter overwrites pages that use the
     * same ids; the activities look pages up here through getFragmentByCategoryId.
     */
    private static final Map<String, IncidentReportFormFragment> sFragmentsMap = new HashMap<String, IncidentReportFormFragment>();

    private FormPager mPager;

    private PageIndicator mPageIndicator;

    /**
     * Number of pages the pager may show. It is 1 until the full form is enabled, then the size of
     * the selected list. It stays 0 when the constructor returns early.
     */
    public int mCount = 0;

    public FormFragmentsAdapter(Context context, ArrayList<QuestionsCategory> categorizedQuestions, FormPager pager, FragmentManager fm) {
        super(context, fm);

        // With no categories nothing is built: both lists stay null, no media page is created, and
        // getCount and getTotalCount both return 0.
        if (categorizedQuestions == null || categorizedQuestions.isEmpty()) {
            return;
        }

        mPager = pager;

        // Given to each category page so it can move the pager one page forward with animation.
        Action nextClickedAction = new Action() {
            @Override
            public void execute() {
                mPager.setCurrentItem(mPager.getCurrentItem() + 1, true);
            }
        };

        // Given to each category page to report a choice. Picking SECURITY hides SAFETY, and any
        // other value hides SECURITY; only the first parameter is read.
        ActionEx<FragmentType> nextClickedActionEx = new ActionEx<FragmentType>() {
            @Override
            public void execute(FragmentType... params) {
                FragmentType type = params[0]; // selected; security or safety
                if (FragmentType.SECURITY.equals(type)) {
                    skipFragment(FragmentType.SAFETY);
                } else {
                    skipFragment(FragmentType.SECURITY);
                }
            }
        };

        mFragments = new ArrayList<IncidentReportFormFragment>();

        for (QuestionsCategory category : categorizedQuestions) {
            // A null category gets no page and no map entry.
            if (category == null) {
                continue;
            }

            IncidentReportFormFragment fragment =
                    new IncidentReportFormFragment(this, category.title, category.questions, category.id,
                            nextClickedActionEx, nextClickedAction);
            sFragmentsMap.put(category.id, fragment);
            mFragments.add(fragment);
        }

        // The media page is always appended after every category page.
        MediaFormFragment mediaFragment = new MediaFormFragment();
        sFragmentsMap.put(mediaFragment.getCategoryId(), mediaFragment);
        mFragments.add(mediaFragment);

        mSelectedFragments = new ArrayList<IncidentReportFormFragment>(mFragments); // default

        // Security is enabled by default
        skipFragment(FragmentType.SAFETY);

        // Set after skipFragment, so only the first selected page is reachable until
        // setFullFormEnabled(true) is called.
        mCount = 1; // less then total
    }

    public IncidentReportFormFragment getFragmentByCategoryId(String categoryId) {
        return (sFragmentsMap == null)? null : sFragmentsMap.get(categoryId);
    }

    public void setPageIndicator(PageIndicator pageIndicator) {
        mPageIndicator = pageIndicator;
    }

    public static enum FragmentType {

        SECURITY(SECURITY_FRAGMENT_ID),
        SAFETY(SAFETY_FRAGMENT_ID);

        final String categoryId;

        FragmentType(String categoryId) {
            this.categoryId = categoryId;
        }

        /**
         * Unknown ids fall back to SECURITY, and so does null, because equals on a stored id
         * returns false for null.
         */
        public static FragmentType fromCategoryId(String categoryId) {
            for (FragmentType type : FragmentType.values()) {
                if (type.categoryId.equals(categoryId)) {
                    return type;
                }
            }
            return SECURITY; // default
        }
    }

    /**
     * Rebuilds the selection from all fragments each call, so only one type is hidden at a time.
     * Skipping SAFETY brings SECURITY back. The pager and the indicator are refreshed, so the
     * page shown is the selected one.
     */
    void skipFragment(FragmentType fragmentType) {
        String skippedCategoryId = fragmentType.categoryId;

        if (mSelectedFragments == null) {
            mSelectedFragments = new ArrayList<IncidentReportFormFragment>(mFragments); // default
        } else {
            mSelectedFragments.clear();
            mSelectedFragments.addAll(mFragments);
        }

        // Removes, by instance, each page whose category id equals the skipped id. Each instance
        // appears once in mFragments, so remove drops exactly that page.
        for (IncidentReportFormFragment fragment : mFragments) {
            if (skippedCategoryId.equals(fragment.getCategoryId())) {
                mSelectedFragments.remove(fragment); // remove "unselected" from selected fragments
            }
        }
        // mSelectedFragments now is actual
        notifyDataSetChanged();
        notifyPageIndicator();
    }

    void notifyPageIndicator() {
        if (mPageIndicator != null) {
            mPageIndicator.notifyDataSetChanged();
        }
    }

    /**
     * Example: with three selected pages, enabling sets mCount to 3 and turns swiping on;
     * disabling returns mCount to 1 and turns swiping off. Swiping is set on every call, but
     * notifications fire only when the count changes.
     */
    public void setFullFormEnabled(boolean isEnabled) {
        int newCount = 1; // default; less then total

        if (isEnabled) {
            newCount = getTotalCount();
            mPager.setSwipingEnabled(true);
        } else {
            mPager.setSwipingEnabled(false);
        }

        if (mCount != newCount) {
            mCount = newCount;
            notifyDataSetChanged();
            notifyPageIndicator();
        }
    }

    /**
     * True once mCount matches the selected size; the form activity's next button does nothing
     * while this is false.
     */
    public boolean isFullFormEnabled() {
        return mCount == getTotalCount();
    }

    // Get selected for current (skips pages)
    public ArrayList<IncidentReportFormFragment> getSelectedFragments() {
    	return mSelectedFragments;
    }

    @Override
    public int getCount() {
        return mCount;
    }

    @Override
    public int getTotalCount() {
        // Counts selected pages, not every built page: with four pages built and one type hidden,
        // this returns 3.
        return (mSelectedFragments == null)? 0 : mSelectedFragments.size();
    }

    @Override
    public LayoutFragment getItem(int i) {
    	// The index is into the selected list, so position i is the i-th visible page and a hidden
    	// page is never returned.
    	return getSelectedFragments().get(i);
	}

    @Override
    public ArrayList<IncidentReportFormFragment> getFragments() {
        return mFragments;
    }

    public boolean isFilled(int i) {
        return mSelectedFragments.get(i).isFilled();
    }
}
