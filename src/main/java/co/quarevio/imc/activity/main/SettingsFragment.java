/*
 * Settings page that shows the last local data refresh, whether it is recent, and server
 * reachability, and offers two actions. Update database refreshes questions and countries through
 * ServicesDataCollector while a loader replaces the button, then restores the button and status on
 * success or error. Logout ends the session, opens LoginActivity and finishes the host activity.
 */
package co.quarevio.imc.activity.main;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import co.quarevio.imc.App;
import co.quarevio.imc.R;
import co.quarevio.imc.activity.LoginActivity;
import co.quarevio.imc.client.RestClient;
import co.quarevio.imc.client.model.Country;
import co.quarevio.imc.client.model.QuestionsCategory;
import co.quarevio.imc.utilities.DataCallbackEx;
import co.quarevio.imc.utilities.DateTimeUtils;
import co.quarevio.imc.utilities.ServicesDataCollector;
import co.quarevio.imc.utilities.Timespan;
import co.quarevio.imc.widget.LayoutFragment;
import co.quarevio.imc.widget.Loader;
import co.quarevio.imc.widget.TextViews;

import java.util.ArrayList;
import java.util.Date;

public class SettingsFragment extends LayoutFragment {

	// - constants
	final private static String TAG = "Settings";
	
	// - views
	private TextView mUpdateDatabaseBtn,
					 mLogoutBtn,
					 mDatabaseUpdate,
					 mDatabaseStatus,
					 mServerConnection;
	private Loader mLoader;
					 
	// - misc
	private ServicesDataCollector mServicesDataCollector;
	/**
	 * These flags guard against repeated taps, so a click while a refresh or logout is running is
	 * ignored.
	 */
	boolean	
		updatingDatabase = false,
		loggingOut = false;
	
	@Override
	public int getLayoutId() { return R.layout.settings;}
	
	@Override
	public int getPageTitleId() { return R.string.settings_title; }
	
	@Override
	public int getIconResId() { return R.drawable.settings_icon_inactive; }
	
	@Override
	public void onSelected(){ setServerConnectionStatus(); }
	
	@Override
	public void onInflated(ViewGroup container, ViewGroup layout) {
		
		mUpdateDatabaseBtn = (TextView)layout.findViewById(R.id.updateDatabaseBtn);
		mLoader = (Loader)layout.findViewById(R.id.loader);
		mDatabaseUpdate = (TextView)layout.findViewById(R.id.databaseUdpate);
		mDatabaseStatus = (TextView)layout.findViewById(R.id.databaseStatus);
		mServerConnection = (TextView)layout.findViewById(R.id.serverConnection);
		setServerConnectionStatus();
		setDatabaseStatus();
		
		mLogoutBtn = (TextView)layout.findViewById(R.id.logoutBtn);
		
		// Inflation fails fast if either action button is missing.
		if(mUpdateDatabaseBtn == null || mLogoutBtn == null)
			throw new IllegalStateException("Invalid layout provided, updateDatabase and logout botton not found!");
		
		mUpdateDatabaseBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The flag is set before the asynchronous refresh and cleared only in its
				// callbacks, so taps in between are ignored.
				if(! updatingDatabase){
					updatingDatabase = true;
					mLoader.show();
					mUpdateDatabaseBtn.setVisibility(View.INVISIBLE);
					// Both callbacks do the same restore: remove the loader, show the button,
					// recompute the status and clear the flag. They differ only in the log line.
					mServicesDataCollector = ServicesDataCollector.getInstance(getActivity());
					mServicesDataCollector.refreshData(new DataCallbackEx<Pair<ArrayList<QuestionsCategory>, ArrayList<Country>>>() {
						@Override
						public void onErrorThrown(Throwable e) {
							
							Log.e(TAG, "Error refreshing data! (" + e + ")");
							
							mLoader.remove();
							mUpdateDatabaseBtn.setVisibility(View.VISIBLE);
							setDatabaseStatus();
							updatingDatabase = false;
						}
						@Override
						public void onDataObtained(Pair<ArrayList<QuestionsCategory>, ArrayList<Country>> data) {
							
							Log.i(TAG, "Data successfully reloaded!");
							
							mLoader.remove();
							mUpdateDatabaseBtn.setVisibility(View.VISIBLE);
							setDatabaseStatus();
							updatingDatabase = false;
						}
					});
				}
			}
		});
		
		mLogoutBtn.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				if(!loggingOut){
					loggingOut = true;
					
					App.Session.terminate();

					Activity hostActivity = getActivity();
					// The session is terminated first, so LoginActivity opens with no active
					// session, and finishing the host takes the main pages off the back stack.
					startActivity(new Intent(hostActivity.getApplicationContext(), LoginActivity.class));
					hostActivity.finish();
					
					// The flag is reset within the same click handler, so it only blocks re-entry
					// during this call.
					loggingOut = false;
				}
			}
		});
		
	}
	
	private void setServerConnectionStatus() {
		// Skipped while the label is unbound, as when onSelected arrives before onInflated.
		if (mServerConnection != null) {
			TextViews.setText(mServerConnection, R.string.server_checking, R.color.light_blue);
			RestClient.pingServer(new RestClient.ServerCallback() {
				@Override
				public void isOnline() {
					TextViews.setText(mServerConnection, R.string.server_online, R.color.status_positive);
				}
				@Override
				public void isOffline(String message) {
					TextViews.setText(mServerConnection, R.string.server_offline, R.color.status_negative);
				}
			});
		}
	}

	private void setDatabaseStatus(){
		// Shows only the date, as month/day/year.
		mDatabaseUpdate.setText(DateTimeUtils.formatDate(ServicesDataCollector.getInstance(getActivity()).getLastStorageDate(), "MM/dd/yyyy"));
		// Marked up to date when the hours value of the difference between the last storage time
		// and now is below 24; otherwise the status shows not up to date in the negative colour.
		// Example: a refresh 5 hours ago gives 5 and shows up to date.
		if (Timespan.getDiff(ServicesDataCollector.getInstance(getActivity()).getLastStorageTime()
			, new Date().getTime()).hours < 24)
			TextViews.setText(mDatabaseStatus, R.string.up_to_date, R.color.status_positive);
		else
			TextViews.setText(mDatabaseStatus, R.string.not_up_to_date, R.color.status_negative);
	}
}
