/*
 * Lists a finished report, category by category and then its media, and submits it. The incident,
 * a flag that hides the submit button and the screen it came from all arrive through static
 * setters called before the activity starts. Submitting serializes the incident to JSON. On
 * success it closes the form screen, marks the incident pending, stores or creates its draft and
 * caches it. It then asks the incidents list to recollect and finishes.
 */
package co.quarevio.imc.activity.incident_reporting;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import co.quarevio.imc.IncidentCache;
import co.quarevio.imc.R;
import co.quarevio.imc.activity.BaseActivity;
import co.quarevio.imc.activity.incident_reporting.incident_overview.AnswerItem;
import co.quarevio.imc.activity.incident_reporting.incident_overview.HeaderItem;
import co.quarevio.imc.activity.incident_reporting.incident_overview.MediaItem;
import co.quarevio.imc.activity.incident_reporting.incident_overview.MultipleViewAdapter;
import co.quarevio.imc.activity.incident_reporting.incident_overview.iItem;
import co.quarevio.imc.activity.main.my_incidents.MyIncidentsFragment;
import co.quarevio.imc.client.model.Answer;
import co.quarevio.imc.client.model.Incident;
import co.quarevio.imc.client.model.Media;
import co.quarevio.imc.client.model.QuestionsCategory;
import co.quarevio.imc.client.serialization.SerializerListener;
import co.quarevio.imc.client.serialization.model.Draft;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
* Shows overview of the report answers by categories and media, with
* submit button.
*/
public class IncidentReportOverviewActivity extends BaseActivity {

	public static final String TAG = "IncidentReportOverviewActivity";

	private ListView mList;
	
	private View mSubmitBtn;
	
	private View mBackBtn; // back on top bar

	private boolean submitInitiated = false; // poor protection for double click
	
	private static Activity sPrevActivity;

	private static Incident sIncident;

	private static boolean sNoSubmitLink;

	/**
	 * Kept so that a successful submit can finish the form screen; only an
	 * IncidentReportFormActivity is finished.
	 */
	public static void enteredFrom(Activity activity) {
		sPrevActivity = activity;
	}

    /**
     * Resets the hide flag, so an earlier caller that hid the submit button does not leave it
     * hidden for the next incident.
     */
    public static void setIncident(Incident incident) {
        sIncident = incident;
		sNoSubmitLink = false;
    }

	public static void setIncident(Incident incident, boolean noSubmitLink) {
		sIncident = incident;
		sNoSubmitLink = noSubmitLink;
	}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.incident_report_overview);
		mSubmitBtn = findViewById(R.id.submitBtn);
		mBackBtn = findViewById(R.id.topLeftBtn);
        mList = (ListView) findViewById(R.id.listOverview);

		// Each category becomes a header, titled by looking up its id, followed by one item per
		// answer in the map's order. The media section is added only when there is at least one
		// media item.
		List<iItem> items = new ArrayList<iItem>();
		for (Map.Entry<String, Map<String, Answer>> category : sIncident.getCategorizedAnswers().entrySet()) {
			items.add(new HeaderItem(QuestionsCategory.getCategoryById(category.getKey()).title));
			for (Map.Entry<String, Answer> question : category.getValue().entrySet()) {
				items.add(new AnswerItem(this, question));
			}
		}

		if (sIncident.media.size() > 0) {
			items.add(new HeaderItem("Media"));

			for (Media m : sIncident.media) {
				items.add(new MediaItem(this, m));
			}
		}

		MultipleViewAdapter adapter = new MultipleViewAdapter(this, items);

		mList.setAdapter(adapter);

        // The button is only hidden; its click listener is still set below.
        if (sNoSubmitLink) {
			mSubmitBtn.setVisibility(View.GONE);
        }

		mSubmitBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!submitInitiated) {
					submitInitiated = true;
					onIncidentSubmit();
				}			
			}
		});
		// top bar back (icon)
		mBackBtn.setOnClickListener(new View.OnClickListener() {
	          public void onClick(View v) {
	            onBackPressed();
	          }
	    });
    }

	/**
	 * Uses class equality rather than instanceof, so only an exact form activity is closed. The
	 * form set its clean-exit flag before opening this screen, so this finish does not trigger its
	 * automatic draft save.
	 */
	private void exitReportFormActivity() {
    	// close form
		if (sPrevActivity != null && sPrevActivity.getClass().equals(IncidentReportFormActivity.class)) {
			sPrevActivity.finish();
    	}
	}

	private void exitAndGoToMyIncidents() {
		MyIncidentsFragment.forceCollect();
        finish();
	}

	/**
	 * The form is finished once the incident is serialized. On an exception the form stays, the
	 * user is told, and submit can be tapped again.
	 */
	private void onIncidentSubmit() {
        sIncident.serializeToJson(new SerializerListener<Incident>() {

            // Shadows the outer TAG, so the exception log below uses this name.
            public static final String TAG = "IncidentSerializer";

            @Override
            public void onSerialized(Incident source, String serializedContent) {
                exitReportFormActivity();

                // PENDING_REPORT is set before storing so the saved draft carries it. An incident
                // without a draft gets a new one with the same status.
                sIncident.setStatus(Incident.IncidentStatus.PENDING_REPORT);

                Draft draft = sIncident.getDraft();
                // Storing the existing draft saves the status set just above.
                if (draft != null) {
                    draft.store();
                } else {
                    // incident was created as new, has no draft reference
                    Draft.createFromIncident(sIncident, Incident.IncidentStatus.PENDING_REPORT);
                }

                IncidentCache.cacheIncident(sIncident);

                onCompleted();
            }

            // Asks the incidents list to recollect, then finishes this screen; called at the end
            // of onSerialized, after storing and caching.
            public void onCompleted() {
                exitAndGoToMyIncidents();
            }

            @Override
            public void onException(Exception e) {
                Log.e(TAG, "Error serializing incident to JSON: " + e);
                submitInitiated = false;
                Toast.makeText(IncidentReportOverviewActivity.this, "Submitting the report failed!", Toast.LENGTH_LONG).show();
            }
        });
	}

	private void addToUploadQueue(String response) {
		Log.i(TAG, "Incident added to upload queue...");
	}
}
