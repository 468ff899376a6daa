/*
 * Shows the user's incidents and drafts in a paged list, loading pages from the incident service.
 * The adapter and the synchronizer are static, so they outlive a single fragment view and are
 * created once in onInflated. A load goes through loadIncidentsFromServer: it shows the loader,
 * registers an observer on the synchronizer, then requests a page; the response handler fills the
 * adapter and signals the synchronizer, whose observer runs onLoadingFinished to hide the loader
 * and offer a retry on failure. A null page id means the first page, a non-null id the page after
 * that incident.
 */
package co.quarevio.imc.activity.main.my_incidents;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import co.quarevio.imc.App;
import co.quarevio.imc.R;
import co.quarevio.imc.activity.incident_reporting.IncidentReportFormActivity;
import co.quarevio.imc.activity.incident_reporting.IncidentReportOverviewActivity;
import co.quarevio.imc.client.ObjectHttpResponseHandler;
import co.quarevio.imc.client.UnauthorizedServiceCallException;
import co.quarevio.imc.client.model.Incident;
import co.quarevio.imc.client.response.IncidentsResponse;
import co.quarevio.imc.client.serialization.model.Draft;
import co.quarevio.imc.utilities.ServicesDataCollector;
import co.quarevio.imc.utilities.SynchronizationObserver;
import co.quarevio.imc.utilities.Synchronizer;
import co.quarevio.imc.utilities.Utilities;
import co.quarevio.imc.widget.LayoutFragment;
import co.quarevio.imc.widget.Loader;

import org.apache.http.Header;

public class MyIncidentsFragment extends LayoutFragment {
	private static final String TAG = "MyIncidentsFragment";
	
	public static final int LAYOUT_ID = R.layout.my_incidents;
	
	private static Synchronizer sMyIncidentsSync;
	private static MyIncidentsAdapter sIncidentsAdapter;
	/**
	 * Set by forceCollect() and cleared by the next onShowed, which then reloads even if rows are
	 * present.
	 */
	private static boolean forceCollect = false;
	
	/**
	 * Guards against overlapping loads; set when a load starts and cleared in onLoadingFinished.
	 */
	private boolean loadingData = false;
	
	private ListView mIncidentsList;
	private Loader loader;
	private ImageView refresh;
	private TextView loadMore;
	
	@Override
	public int getLayoutId() {
		return R.layout.my_incidents;
	}

	@Override
	public int getPageTitleId() {
		return R.string.my_incidents_title;
	}
	
	@Override
	public int getIconResId() {
		return R.drawable.myincidents_icon_inactive;
	}
	
	@Override
	public void onShowed() {
		// Loads only when nothing is shown yet or a reload was forced, and waits until the
		// app-wide data collector has synced first.
		if (null == sIncidentsAdapter || sIncidentsAdapter.getCount() <= 0 || forceCollect) {
			forceCollect = false;
			
			App.dataCollectorSync.afterSynced(new SynchronizationObserver() {
				
				@Override
				public void onSynced(Synchronizer synchronizer) {
					loadIncidentsFromServer(null);
				}
			});
		}
	}

	@SuppressLint("WrongViewCast")
	@Override
	public void onInflated(ViewGroup container, ViewGroup view) {
	    loader = (Loader) view.findViewById(R.id.loader);
	    mIncidentsList = (ListView)view.findViewById(R.id.incidentsList);
	    refresh = (ImageView)view.findViewById(R.id.refreshBtn);
		// Tints the refresh icon white over its own opaque pixels.
		refresh.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
	    refresh.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				loadIncidentsFromServer(null);
			}
		});
	    
	    // Footer row that requests the next page; it is built in code and attached only after a
	    // response with five or more incidents.
	    loadMore = new TextView(getHostActivity());
	    loadMore.setGravity(Gravity.CENTER);
	    loadMore.setText("Load more");
	    loadMore.setLayoutParams(new AbsListView.LayoutParams(
	    		AbsListView.LayoutParams.MATCH_PARENT, 
	    		getResources().getDimensionPixelSize(R.dimen.bottom_bar_height)));
	    loadMore.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Uses the id of the current last row, taken after sorting with drafts merged in,
				// as the cursor for the next page.
				loadIncidentsFromServer(""+sIncidentsAdapter.getItem(sIncidentsAdapter.getCount()-1).id);
			}
		});
	    
	    mIncidentsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Incident incident = sIncidentsAdapter.getItem(position);
				
				// Drafts reopen in the report form and resolved incidents open the overview. Taps on
				// rows with any other status do nothing.
				if (incident.isDraft()) {
					IncidentReportFormActivity.openWithDraft(getHostActivity(), incident.getDraft());
				} else if (incident.getIncidentStatus() == Incident.IncidentStatus.RESOLVED) {
					IncidentReportOverviewActivity.setIncident(incident, true);
			    	startActivity(new Intent(getHostActivity(), IncidentReportOverviewActivity.class));
				}
			}
		});
        
        // Built only on the first inflation while the static adapter is null; later inflations
        // reuse the same adapter, synchronizer and delete listener.
        if (null == sIncidentsAdapter) {
        	View.OnClickListener deleteListener = new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The row view carries its incident as a tag; views without one get no dialog.
					final Incident incident = Utilities.getTag(Incident.class, v);
					
					if (null != incident) {
						new AlertDialog.Builder(getHostActivity(), AlertDialog.THEME_HOLO_LIGHT)
							.setTitle("Notice")
							.setMessage("Do you want to delete draft?")
							.setNegativeButton("No", new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							}).setPositiveButton("Yes", new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									
									Draft draft = incident.getDraft();
									
									if (null != draft) {
										draft.remove();
									}
									
									// Rebuilds rows from the server list and the remaining drafts
									// so the deleted draft disappears.
									sIncidentsAdapter.collectDrafts();
								}
							}).show();
					}
					
				}
			};
        	
        	sIncidentsAdapter = new MyIncidentsAdapter(getActivity(), deleteListener);
        	sMyIncidentsSync = new Synchronizer(getActivity(), 1);
        }
        
        // Footer is added before setAdapter so the list can show it later, then hidden until needed
        mIncidentsList.addFooterView(loadMore);
        mIncidentsList.setAdapter(sIncidentsAdapter);
        mIncidentsList.removeFooterView(loadMore);
	}

	private void onLoadingFinished(String id)
	{
		loadingData = false;
		
		// The load can finish after the fragment is detached; then only the flag is reset and no
		// UI is touched.
		if (null != getActivity()) {
			loader.remove();
			
			if (!sMyIncidentsSync.isSuccesful()) {
				// The retry reuses the same page id, so it asks again for the page that failed.
				showErrorNotice("Collecting of my incidents failed!", id);
			}
		}
	}
	
	public void loadIncidentsFromServer(final String id) {
		if (!loadingData) {
			loadingData = true;
			final Activity activity = getActivity();
			
			loader.show();
			// Hides the footer while loading; onSuccess adds it back if more pages may exist.
			if(mIncidentsList != null && loadMore != null) {
				mIncidentsList.removeFooterView(loadMore);
			}
			
			// The observer is registered on a recycled synchronizer before the request starts, so
			// the notifySync from either outcome reaches onLoadingFinished.
			sMyIncidentsSync
			.recycle(activity)
			.afterSynced(new SynchronizationObserver() {
				
				@Override
				public void onSynced(Synchronizer synchronizer) {
					onLoadingFinished(id);
				}
			});
			
			try {
				ServicesDataCollector servicesDataCollector = ServicesDataCollector.getInstance(activity);
				
				servicesDataCollector.getMyIncidents(new ObjectHttpResponseHandler<IncidentsResponse>(IncidentsResponse.class) {
					public static final String TAG = "IncidentsCollector";
					
					@Override
					public void onSuccess(
							int statusCode, 
							Header[] headers,
							IncidentsResponse response) {
								if (id == null)
									sIncidentsAdapter.resetIncidents(response.getAllIncidents());
								else
									sIncidentsAdapter.addIncidents(response.getAllIncidents());
								// Five or more incidents in the response are taken to mean more
								// may follow, so the footer is shown again.
								if (response.getAllIncidents().size() >= 5)
									mIncidentsList.addFooterView(loadMore);
								sMyIncidentsSync.notifySync();
								// After a reset the list scrolls to the top; after a page it moves
								// to count minus page size, e.g. 12 rows after a 5-incident page
								// selects row 7.
								if (id == null)
									mIncidentsList.setSelection(0);
								else
									mIncidentsList.setSelection(sIncidentsAdapter.getCount() - response.getAllIncidents().size());
						
						Log.d(TAG, "Collecting of my incidents successfully finished.");
					}
					
					@Override
					public void onFailure(Throwable error) {
						// Re-merges drafts with the server rows kept so far, so drafts still show
						// when the request fails.
						sIncidentsAdapter.addIncidents(null);
						
						handleDataLoadingError(error);
					}
				}, id);
			} catch (UnauthorizedServiceCallException e) {
				handleDataLoadingError(e);
			}
		}
	}
	
	private void handleDataLoadingError(Throwable error) {
		// Marks the sync as failed with the error, so onLoadingFinished sees isSuccesful() false
		// and shows the retry dialog.
		sMyIncidentsSync.notifySync(true, error);
		Log.e(TAG, "Collecting of my incidents failed with error!");
	}
	
	private void showErrorNotice(final String message, final String id) {
    	new AlertDialog.Builder(getActivity())
    	.setTitle("Error")
    	.setMessage(message)
    	.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				loadIncidentsFromServer(id);
				dialog.dismiss();
			}
		})
		.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		})
    	.show();
    }
	
	/**
	 * Makes the next onShowed reload the list even if rows are already shown.
	 */
	public static void forceCollect() {
		forceCollect = true;
	}
}
