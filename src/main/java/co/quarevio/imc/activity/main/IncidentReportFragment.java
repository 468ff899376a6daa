/*
 * Home page that shows server reachability, the current location and the last local data refresh,
 * and opens the incident report form from its report button. After inflation, init binds and fills
 * the labels. A click then waits on the shared questions synchronizer and either starts the form
 * activity or shows a missing-questions notice, depending on whether collecting succeeded. Each
 * page selection pings the server again.
 */
package co.quarevio.imc.activity.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import co.quarevio.imc.App;
import co.quarevio.imc.R;
import co.quarevio.imc.activity.incident_reporting.IncidentReportFormActivity;
import co.quarevio.imc.client.RestClient;
import co.quarevio.imc.location.Location;
import co.quarevio.imc.utilities.DateTimeUtils;
import co.quarevio.imc.utilities.ServicesDataCollector;
import co.quarevio.imc.utilities.SynchronizationObserver;
import co.quarevio.imc.utilities.Synchronizer;
import co.quarevio.imc.widget.LayoutFragment;
import co.quarevio.imc.widget.TextViews;

public class IncidentReportFragment extends LayoutFragment {
	
	// - constants
	final private static String TAG = "IncidentReport";
	
	// - views
	private View mReportBtn;
	private TextView mCurrentLocation;
	private TextView mConnectionStatus;
	private TextView mDatabaseUpdatedAt;
	
	@Override
	public int getLayoutId() { return R.layout.incident_report; }

	@Override
	public int getPageTitleId() { return R.string.report_incident_title; }

	@Override
	public int getIconResId(){ return R.drawable.home_icon_inactive; }

	@Override
	public void onSelected(){ setServerConnectionStatus(); }
	
	/**
	 * Fails fast if the layout lacks the report button; the other labels are not checked.
	 */
	private void init(ViewGroup layout) {
		mReportBtn = layout.findViewById(R.id.reportBtn);
		if (mReportBtn == null)
			throw new IllegalStateException("Invalid layout inflated! (reportBtn is not found)");
		
		mCurrentLocation = (TextView) layout.findViewById(R.id.location);
		mConnectionStatus = (TextView) layout.findViewById(R.id.connection);
		mDatabaseUpdatedAt = (TextView) layout.findViewById(R.id.updatedAt);
		setServerConnectionStatus();
		setCurrentLocation();
		setDatabaseUpdatedAt();
	}
	
	/**
	 * Prefixes the localized label to the last storage date, formatted as month/day/year with
	 * 12-hour time and an AM/PM marker.
	 */
	private void setDatabaseUpdatedAt() {
		mDatabaseUpdatedAt.setText(
			getString(R.string.database_update) + " " +
			DateTimeUtils.formatDate(ServicesDataCollector.getInstance(getActivity()).getLastStorageDate(), 
			"MM/dd/yyyy h:mm a")
		);
	}
	
	private void setServerConnectionStatus() {
		// The null check covers onSelected arriving before init has bound the label, in which case
		// the ping is skipped.
		if (mConnectionStatus != null) {
			// Shows the checking state at once; one of the callbacks below later replaces it with
			// the online or offline text and colour.
			TextViews.setText(mConnectionStatus, R.string.server_checking, R.color.light_blue);
			RestClient.pingServer(new RestClient.ServerCallback() {
				@Override
				public void isOnline() {
					TextViews.setText(mConnectionStatus, R.string.server_online, R.color.status_positive);
				}
				@Override
				public void isOffline(String message) {
					TextViews.setText(mConnectionStatus, R.string.server_offline, R.color.status_negative);
				}
			});
		}
	}
	
	private void setCurrentLocation(){
		String location = Location.getLocation(mCurrentLocation);
		// A null location and an empty one both show the literal text "Not Found".
		if(location == null || "".equals(location))
			mCurrentLocation.setText("Not Found");
		else
			mCurrentLocation.setText(location);
	}
	
	private void enterReporting(Activity activity) {
		Log.i(TAG, "Entering incident reporting form activity...");
		activity.startActivity(new Intent(activity, IncidentReportFormActivity.class));
	}
	
	private void reportMissingQuestions() {
		new AlertDialog.Builder(getHostActivity()).setTitle(R.string.notice_title)
			.setMessage(R.string.questions_missing)
			.setPositiveButton(android.R.string.ok, null).show();
	}
	
	@Override
	public void onInflated(ViewGroup container, ViewGroup layout) {
		init(layout);

		// The synchronizer is shared through App and must exist by inflation time, otherwise
		// inflation throws.
		final Synchronizer questionsSync = App.dataCollectorSync;
		if (questionsSync == null)
			throw new IllegalStateException("Questions collector is not found!");
		
		final SynchronizationObserver onDataCollected = new SynchronizationObserver() {
			@Override
			public void onSynced(Synchronizer synchronizer) {
				// Success is read from the synchronizer captured above, not from the one passed to
				// the callback.
				if(questionsSync.isSuccesful()){
					Log.i(TAG, "Questions collecting finished, entering reporting...");
					enterReporting(getHostActivity());
				} else {
					Log.e(TAG, "Questions collecting finished finished without success!");
					reportMissingQuestions();
				}
			}
		};

		View.OnClickListener reportBtnClicked = new View.OnClickListener() {
			public void onClick(View v) {
				Log.i(TAG, "Waiting for questions to be collected...");
				// The form is opened from the observer, not here, so it starts only once the
				// synchronizer reports back.
				questionsSync.afterSynced(onDataCollected);
			}
		};
		mReportBtn.setOnClickListener(reportBtnClicked);
	}

}
