/*
 * Runs the multi-page incident report form and decides where its answers go when the user leaves.
 * onCreate builds a FormFragmentsAdapter over the shared question categories and wires the
 * buttons. It also fills the pages from a draft passed in through the static sDraft. Leaving from
 * the first page asks whether to create or update a draft, and going past the last page hands an
 * incident to the overview activity. Any other destroy saves a draft without asking. mCleanExit
 * records whether a deliberate exit already ran, so onDestroy does not save twice, and sDraft is
 * cleared on every destroy.
 */
package co.quarevio.imc.activity.incident_reporting;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import co.quarevio.imc.R;
import co.quarevio.imc.Values;
import co.quarevio.imc.activity.BaseFragmentActivity;
import co.quarevio.imc.activity.incident_reporting.form.IncidentReportFormFragment;
import co.quarevio.imc.activity.incident_reporting.form.MediaFormFragment;
import co.quarevio.imc.client.model.Answer;
import co.quarevio.imc.client.model.Incident;
import co.quarevio.imc.client.model.Media;
import co.quarevio.imc.client.model.QuestionsCategory;
import co.quarevio.imc.client.serialization.model.Draft;
import co.quarevio.imc.widget.ExpandableFrame;
import co.quarevio.imc.widget.FormPager;
import co.quarevio.imc.widget.LayoutFragment;

import com.viewpagerindicator.PageIndicator;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class IncidentReportFormActivity extends BaseFragmentActivity
implements ViewPager.OnPageChangeListener {

	/**
	 * Passed as the smooth-scroll flag when the arrow buttons move between pages.
	 */
	public static final boolean USE_SMOOTH_ANIMATIONS = true;

	public static final boolean DRAFTS_DISCARDING_ENABLED = false;

    private static final String TAG = "IncidentReportFormActivity";

    private static Draft sDraft; // draft for editing or null for new (exclusive per instance)

	private FormPager mFormPager;

	private FormFragmentsAdapter mPageAdapter;

	private PageIndicator mIndicator;

	private ArrayList<QuestionsCategory> mCategorizedQuestions;

	private ExpandableFrame mExpandableList;

	private TextView mHeaderTitle;

	private ImageView mTopLeftBtn;

	private TextView mLeftBtn;

	private ImageView mTopRightBtn;

	private TextView mRightBtn;

	private ListView mTitlesListView;

    /**
     * Set true by exitActivity and enterOverview and reset at the end of onCreate; onDestroy saves
     * a draft only while it is false.
     */
    private boolean mCleanExit = false;

    /**
     * The draft travels through the static field rather than the intent, so it must be set before
     * the activity is created. Starting the activity any other way finds sDraft null once a
     * previous form has been destroyed.
     */
    public static void openWithDraft(Context packageContext, Draft draft) {
        sDraft = draft;
        final Intent intent = new Intent(packageContext, IncidentReportFormActivity.class);
        packageContext.startActivity(intent);
    }

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

		mCategorizedQuestions = Values.categorizedQuestions;
		// The form cannot run without categories, so it fails here rather than building an adapter
		// with no pages.
		if (mCategorizedQuestions == null || mCategorizedQuestions.isEmpty()) {
			throw new IllegalStateException("Questions list is not found or empty!");
		}

		setContentView(R.layout.incident_report_form);

		mFormPager = (FormPager) findViewById(R.id.pager);
		// The adapter needs the pager to advance pages and toggle swiping, so the pager is looked
		// up first.
		mPageAdapter = new FormFragmentsAdapter(this,
                mCategorizedQuestions, mFormPager, getSupportFragmentManager());
		mFormPager.setAdapter(mPageAdapter);

		mIndicator = (PageIndicator) findViewById(R.id.indicator);
		mIndicator.setViewPager(mFormPager);
        mIndicator.setOnPageChangeListener(this);
        // Giving the adapter the indicator lets page hiding and count changes refresh it. Page
        // changes reach onPageSelected through the listener set on the indicator.
        mPageAdapter.setPageIndicator(mIndicator);

		mExpandableList = (ExpandableFrame) findViewById(R.id.fragmentsTitlesHolder);
        mTitlesListView = (ListView) findViewById(R.id.fragmentsTitles);
		
		mLeftBtn = (TextView) findViewById(R.id.leftBtn);
		mRightBtn = (TextView) findViewById(R.id.rightBtn);

		mHeaderTitle = (TextView) findViewById(R.id.headerTitle);
		
		mTopLeftBtn = (ImageView) findViewById(R.id.topLeftBtn);
		mTopRightBtn = (ImageView) findViewById(R.id.topRightBtn);
		
		// Must run after the buttons and the header title are looked up, because it sets their
		// text and reads the first page's title.
		onPageSelected(0); // reset buttons labels

		mLeftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              onPreviousClicked();
           }
        });

        mRightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onNextClicked();
            }
        });

        // The top arrows behave exactly like the bottom buttons.
        mTopLeftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              onPreviousClicked();
           }
        });

        mTopRightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onNextClicked();
            }
        });

		setupExpandableList();

		// populate with data from draft
		populateWithDataFromDraft();

        // clean data entry on create
        mCleanExit = false;
    }

	/**
	 * Pushes each stored category's answers into the page with the same id, then the draft's media
	 * into the media page. Lookups go through the adapter's static map, which the constructor has
	 * just filled with this form's pages. Returns true only when the draft had answers and the
	 * adapter exists; onCreate ignores the result.
	 */
	private boolean populateWithDataFromDraft() {
		boolean isFilledFromDraft = false;

        if (sDraft != null) {
            Incident incident = sDraft.getIncident();
            if (incident != null) {
                // populate with data
                Map<String, Map<String, Answer>> categorizedAnswers = incident.getCategorizedAnswers();
                if (categorizedAnswers != null && mPageAdapter != null) {
                    // pass data to adapter / fragments
                    for (Map.Entry<String, Map<String, Answer>> answerEntry : categorizedAnswers.entrySet()) {
                        String categoryId = answerEntry.getKey();
                        Map<String, Answer> answers = answerEntry.getValue();
                        IncidentReportFormFragment fragment = mPageAdapter.getFragmentByCategoryId(categoryId);
                        fragment.setAnswers(answers);
                    }
                    MediaFormFragment mediaFragment = (MediaFormFragment) mPageAdapter.getFragmentByCategoryId(MediaFormFragment.categoryId);
                    mediaFragment.setMedia(incident.media);

                    isFilledFromDraft = true;
                }
            }
        }

        return isFilledFromDraft;
    }

    /**
     * The title list is refilled from the selected pages each time it opens, so it follows
     * whichever of security or safety is hidden at that moment. A tapped position equals the pager
     * index, because getItem reads the same selected list.
     */
    private void setupExpandableList() {
		final ArrayList<String> list = new ArrayList<String>();
        final ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.titles_item_layout, list);
		
		findViewById(R.id.header).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
    			if (mExpandableList.isExpanded()) {
    				mExpandableList.shrink();
    			} else {
    				int total = mPageAdapter.getSelectedFragments().size();
                    list.clear();
    				for (int i = 0; i < total; i++) {
    					list.add(mPageAdapter.getSelectedFragments().get(i).getPageTitle());
                    }
                    adapter.notifyDataSetChanged();
    				mExpandableList.expand();
    			}				
            }
        });
        
        mTitlesListView.setAdapter(adapter);
        mTitlesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				mFormPager.setCurrentItem(position);
				mExpandableList.shrink();
			}
		});
	}

    /**
     * An open title list is closed first. Otherwise back acts as the previous button, which on the
     * first page opens the draft dialog instead of leaving.
     */
    @Override
    public void onBackPressed() {
        if (mExpandableList.isExpanded()) {
            mExpandableList.shrink();
        } else {
            onPreviousClicked();
        }
    }

    /**
     * The flag is set before super.onBackPressed finishes the activity, so the onDestroy that
     * follows skips the automatic draft save.
     */
    private void exitActivity() {
        mCleanExit = true;
        Values.Location.clear();
        super.onBackPressed();
    }

    /**
     * Saves without asking. New drafts get the DRAFT status, as in createOrUpdateDraft.
     */
    private void saveDraftOnDestroy() {
        if (sDraft == null) {
            Log.i(TAG, "Creating draft from report data...");
            Incident incident = Incident.createWithAnswersAndMedia(collectFormData(), collectMedia());
            Draft.createFromIncident(incident, Incident.IncidentStatus.DRAFT);
        } else {
            Log.i(TAG, "Updating existing draft with report data...");
            sDraft.updateWithFormData(collectFormData(), collectMedia());
        }
    }

    /**
     * Only the positive button saves and leaves; the negative one just closes the dialog and keeps
     * the user on the form. The message and the save callback depend on whether the form was
     * opened with a draft.
     */
    private void createOrUpdateDraft() {
        final DialogInterface.OnClickListener closeCallback = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        };

        final DialogInterface.OnClickListener createDraftCallback = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Log.i(TAG, "Creating draft from report data...");
                Incident incident = Incident.createWithAnswersAndMedia(collectFormData(), collectMedia());
                Draft.createFromIncident(incident, Incident.IncidentStatus.DRAFT);

                dialog.dismiss();
                exitActivity();
            }
        };

        final DialogInterface.OnClickListener updateDraftCallback = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Log.i(TAG, "Updating existing draft with report data...");
                sDraft.updateWithFormData(collectFormData(), collectMedia());

                dialog.dismiss();
                exitActivity();
            }
        };

        String message;
        DialogInterface.OnClickListener callback;

        if (sDraft == null) {
            message = getString(R.string.message_draft_create);
            callback = createDraftCallback;
        } else {
            message = getString(R.string.message_draft_update);
            callback = updateDraftCallback;
        }

        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.draft_dialog_title))
                .setMessage(message)
                .setPositiveButton("Yes", callback)
                .setNegativeButton(android.R.string.no, closeCallback)
                .show();
    }

    /**
     * Marked clean so the form's later destroy, when the overview finishes it, does not autosave.
     * With a draft the overview receives the draft's incident, updated with the form's data;
     * otherwise it gets a new one built from the form.
     */
    private void enterOverview() {
        mCleanExit = true;

        Incident incident;

        if (sDraft != null) {
            sDraft.updateWithFormData(collectFormData(), collectMedia());
            incident = sDraft.getIncident();
        } else {
            incident = Incident.createWithAnswersAndMedia(collectFormData(), collectMedia());
        }

        Log.i(TAG, "Entering overview activity...");
        // The incident and this activity are handed over through static setters before
        // startActivity. The overview can then read them in onCreate and later finish this form.
        IncidentReportOverviewActivity.setIncident(incident);
        IncidentReportOverviewActivity.enteredFrom(this);
        startActivity(new Intent(this, IncidentReportOverviewActivity.class));
    }

    /**
     * Keeps the order of the selected pages in a LinkedHashMap and leaves out the media page and
     * pages with no answers. The hidden type is never included, because only selected pages are
     * read. Example: selected pages security, a second category with no answers, and media give a
     * map holding only the security id.
     */
    private Map<String, Map<String, Answer>> collectFormData() {
        // collect data
        Map<String, Map<String, Answer>> categorizedAnswers = new LinkedHashMap<String, Map<String, Answer>>();
        ArrayList<IncidentReportFormFragment> usedFormFragments = mPageAdapter.getSelectedFragments();
        for (IncidentReportFormFragment fragment : usedFormFragments) {
            if (MediaFormFragment.categoryId.equals(fragment.getCategoryId())) {
                continue;
            }
            Map<String, Answer> answerMap = fragment.getAnswers();
            if (answerMap == null || answerMap.isEmpty()) {
                continue; // do not add empty pages
            }
            categorizedAnswers.put(fragment.getCategoryId(), fragment.getAnswers());
        }
        return categorizedAnswers;
    }

    /**
     * Reads the media page through the adapter's map, by its fixed category id rather than by
     * position.
     */
    private ArrayList<Media> collectMedia() {
        MediaFormFragment mediaFragment = (MediaFormFragment) mPageAdapter.getFragmentByCategoryId(MediaFormFragment.categoryId);
        return mediaFragment.getMedia();
    }

	/**
	 * On page 0 the user is offered the draft dialog; on later pages the pager steps back one
	 * page. A negative index throws, and total is used only in that message.
	 */
	private void onPreviousClicked() {
    	int total = mPageAdapter.getCount();
    	int i = mFormPager.getCurrentItem();

    	if (i == 0) { // exit form by cancellation
            createOrUpdateDraft();
    	} else {
    		if (i >= 1) { // Normal page switch by arrow
				mFormPager.setCurrentItem(i-1, IncidentReportFormActivity.USE_SMOOTH_ANIMATIONS);    			
    		} else {
    			throw new IllegalStateException(String.format("View pager current item index out of bounds! [i=%d, count=%d]", i, total));
            }
    	}
    }
    
    private void onNextClicked() {
    	// While the full form is disabled, the next button has no effect.
    	if (mPageAdapter.isFullFormEnabled()) {
	    	int total = mPageAdapter.getCount();
	    	int i = mFormPager.getCurrentItem();
            // Example with 3 pages: on index 0 or 1 the pager moves forward, on index 2 the
            // overview opens, and an index past the count throws.
            if (i < (total -1)) { // Normal page switch by arrow
                mFormPager.setCurrentItem(i + 1, IncidentReportFormActivity.USE_SMOOTH_ANIMATIONS);
    		} else if (i == (total -1)) { // exit form by confirmation
                enterOverview();
    		} else {
    			throw new IllegalStateException(String.format("View pager current item index out of bounds! [i=%d, count=%d]", i, total));
            }
	    }
    }
    
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int i) {
		int total = mPageAdapter.getCount();
		// Labels depend on position. With 3 pages, index 0 shows cancel and next, 1 shows previous
		// and next, and 2 shows previous and overview. With one page, index 0 takes the first
		// branch, so the overview label never shows.
		if (i == 0) { // first
			mLeftBtn.setText(R.string.cancelBtn_label);
			mRightBtn.setText(R.string.nextBtn_label);
		} else if (i == (total -1)) { // last
			mLeftBtn.setText(R.string.previousBtn_label);
			mRightBtn.setText(R.string.overviewBtn_label);
		} else { // middle
			mLeftBtn.setText(R.string.previousBtn_label);
			mRightBtn.setText(R.string.nextBtn_label);	
		}

        LayoutFragment page =  mPageAdapter.getItem(i);
        mHeaderTitle.setText(page.getPageTitle());

        // Tells the page it became visible, after its title is in the header.
        page.onSelected();
	}

	@Override
	public void onPageScrollStateChanged(int i) {
	}

    @Override
    protected void onDestroy() {
        // Any destroy not preceded by exitActivity or enterOverview saves the answers as a draft,
        // and the stored location is cleared here instead.
        if (!mCleanExit) {
            saveDraftOnDestroy(); // abnormal destroy (no direct exit)
            Values.Location.clear();
        }
        // Cleared every time, so the next form opened without openWithDraft starts a new report
        // rather than editing this draft.
        sDraft = null;
        super.onDestroy();
    }
}
