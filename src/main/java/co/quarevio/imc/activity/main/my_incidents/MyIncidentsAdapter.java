/*
 * Merges incidents sent by the server with locally stored drafts into one sorted list that backs a
 * list view. Callers feed server pages through resetIncidents or addIncidents, and each call
 * reruns collectDrafts, which rebuilds the displayed rows from the server list plus the current
 * drafts, sorts them and notifies the view. getView binds each row to a MyIncidentView that
 * carries the delete listener given at construction.
 */
package co.quarevio.imc.activity.main.my_incidents;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import co.quarevio.imc.client.model.Incident;
import co.quarevio.imc.client.serialization.model.Draft;
import co.quarevio.imc.widget.MyIncidentView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

class MyIncidentsAdapter extends BaseAdapter {
	/**
	 * One comparator instance is shared by all adapters; it holds no state.
	 */
	private static IncidentComparator sIncidentsComparator = new IncidentComparator();
	
	private Context mContext;
	
	/**
	 * Server rows only, null until the first add or reset. Drafts stay out of it so they can be
	 * reloaded without losing server rows.
	 */
	private List<Incident> mServerSentIncidents;
	private List<Incident> mIncidents;
	private final View.OnClickListener mDeleteListener;
	
	public MyIncidentsAdapter(Context ctx, View.OnClickListener deleteListener) {
		mContext = ctx;
		mIncidents = new ArrayList<Incident>();
		mDeleteListener = deleteListener;
	}
	
	public void addIncidents(List<Incident> incidents) {
		if (null == mServerSentIncidents) {
			mServerSentIncidents = new ArrayList<Incident>();
		}
		
		if (null != incidents) {
			mServerSentIncidents.addAll(incidents);
		}
		
		collectDrafts();
	}
	
	public void resetIncidents(List<Incident> incidents) {
		// Stores the given list itself, so a later addIncidents appends into that same list
		// object.
		mServerSentIncidents = incidents;
		
		collectDrafts();
	}
	
	void collectDrafts() {
		List<Incident> draftedIncidents = Draft.getDraftedIncidents();
		
		// When no draft list comes back, the displayed rows stay as they were and the view is not
		// notified. Otherwise the server list must already have been set by an add or reset.
		if (null != draftedIncidents) {
			mIncidents.clear();
			mIncidents.addAll(mServerSentIncidents);
			mIncidents.addAll(draftedIncidents);
		
			Collections.sort(mIncidents, sIncidentsComparator);
		
			notifyDataSetChanged();
		}
	}
	
	@Override
	public int getCount() {
		return mIncidents.size();
	}

	@Override
	public Incident getItem(int position) {
		return mIncidents.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are the incident ids, so list callbacks receive the incident id as the row id.
		return getItem(position).id;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Reuses a recycled row when one is given; only new rows are built with the delete
		// listener.
		if (null == convertView) {
			convertView = new MyIncidentView(mContext, mDeleteListener);
		}
		
		Incident incident = getItem(position);
		
		MyIncidentView incidentView = (MyIncidentView)convertView;
		incidentView.setIncident(incident);
		
		return convertView;
	}
	
	/**
	 * Sorts by ascending status, so status 2 before 4 (2 - 4 = -2). Two drafts sort
	 * newest first. Other equal statuses compare as 0, and Collections.sort is stable, so they
	 * keep their merge order.
	 */
	static class IncidentComparator implements Comparator<Incident> {

		@Override
		public int compare(Incident lhs, Incident rhs) {
			int result = 0;
			
			// Two drafts: newest first; otherwise ordered by status
			if (Incident.IncidentStatus.DRAFT == lhs.getIncidentStatus() &&
					Incident.IncidentStatus.DRAFT == rhs.getIncidentStatus()) {
				// Example: a draft created earlier than the other returns 1, so it sorts after the
				// newer one; equal times leave the result at 0.
				if (lhs.createdAt.before(rhs.createdAt)) {
					result = 1;
				}
				else if (lhs.createdAt.after(rhs.createdAt)) {
					result = -1;
				}
			}
			else {
				if (lhs.getIncidentStatus() == rhs.getIncidentStatus()) {
					result = 0;
				} else {
					result = lhs.getIncidentStatus() - rhs.getIncidentStatus();
				}
			}
			
			return result;
		}
	}
}
