/*
 * Renders one incident as a list row: its id or "Draft", type, location, formatted date, status
 * text, and the report and image upload indicators. setIncident binds the data and hands this view
 * to the incident. setIncidentStatus then restyles the row from a resolved baseline for the draft,
 * pending-report or pending-image state. The image upload bar is two weighted views whose weights
 * split the row by the incident's upload share. resetStatus re-reads the same incident to refresh
 * the id, styling and status text, so it relies on setIncident having run first.
 */
package co.quarevio.imc.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.quarevio.imc.R;
import co.quarevio.imc.client.model.Incident;
import co.quarevio.imc.utilities.DateTimeUtils;

public class MyIncidentView extends FrameLayout {

	private TextView incidentId;
	private TextView incidentStatus;
	private TextView incidentType;
	private TextView incidentLocation;
	private TextView incidentDate;
	private TextView incidentReportUpload;
	private TextView incidentImageUpload;
	private View incidentMain;
	private View uploadFinished;
	private View uploadUnfinished;
	private View reportUploadFinished;
	private View report;
	private View image;
	private View delete;
	
	private Incident mIncident;

	public MyIncidentView(Context context) {
		super(context);
		init(null);
	}

	/**
	 * Only this constructor attaches a delete listener; the others pass null, which leaves the
	 * delete view with no click listener.
	 */
	public MyIncidentView(Context context, View.OnClickListener deleteListener) {
		super(context);
		init(deleteListener);
	}

	public MyIncidentView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(null);
	}

	public MyIncidentView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(null);
	}

	private void init(View.OnClickListener deleteListener) {
		LayoutInflater.from(getContext()).inflate(R.layout.my_incident, this);

		incidentId = (TextView) findViewById(R.id.incidentId);
		incidentStatus = (TextView) findViewById(R.id.incidentStatus);
		incidentType = (TextView) findViewById(R.id.incidentType);
		incidentLocation = (TextView) findViewById(R.id.incidentLocation);
		incidentDate = (TextView) findViewById(R.id.incidentDate);
		incidentReportUpload = (TextView) findViewById(R.id.incidentReportUpload);
		incidentImageUpload = (TextView) findViewById(R.id.incidentImageUpload);
		incidentMain = findViewById(R.id.incident);
		uploadFinished = findViewById(R.id.imageUploadFinished);
		uploadUnfinished = findViewById(R.id.imageUploadUnfinished);
		reportUploadFinished = findViewById(R.id.reportUploadFinished);
		report = findViewById(R.id.incidentReport);
		image = findViewById(R.id.incidentImage);
		delete = findViewById(R.id.delete);
		// The delete control's visibility is not set here; setIncidentStatus hides it for every
		// state except draft.
		delete.setOnClickListener(deleteListener);
	}

	public void setIncident(Incident incident) {
		mIncident = incident;
		incident.setView(this);
		
		// Drafts are labelled "Draft" instead of a number.
		if (incident.isDraft())
			incidentId.setText("Draft");
		else
			incidentId.setText("Incident #" + incident.id);
		
		incidentType.setText(incident.getType());
		incidentLocation.setText(incident.getLocation());
		incidentDate.setText(DateTimeUtils.formatDate(incident.getDate()));
		incidentStatus.setText(incident.getStatus());
		setIncidentStatus(incident.getIncidentStatus());
		// The tag carries the bound incident to whatever delete listener was attached.
		delete.setTag(incident);
	}

	private void setIncidentStatus(int incidentStatus) {
		// Each status starts from the resolved baseline, so a reused view keeps no colours or
		// visibilities from its previous status. Any other status shows as resolved.
		resetElements();

		switch (incidentStatus) {
		// A draft gets its own background and hides the status text while keeping its space. It
		// also removes both upload rows, freeing their space, and it is the only state that shows
		// delete.
		case Incident.IncidentStatus.DRAFT:
			incidentMain.setBackgroundColor(getResources().getColor(R.color.my_incident_draft_bg));
			this.incidentStatus.setVisibility(View.INVISIBLE);
			report.setVisibility(View.GONE);
			image.setVisibility(View.GONE);
			delete.setVisibility(View.VISIBLE);
			break;
		// Pending report: the report indicator is faded to 20% opacity and labelled as uploading.
		// The image bar then shows progress, and the row takes the pending colours.
		case Incident.IncidentStatus.PENDING_REPORT:
			reportUploadFinished.setAlpha(0.2f);
			TextViews.setText(incidentReportUpload, R.string.my_incident_uploading, R.color.light_blue);
			setImageUploadStatus();
			setPending();
			break;
		case Incident.IncidentStatus.PENDING_IMAGE:
			// Pending image means the report has finished, so its indicator stays fully opaque.
			reportUploadFinished.setAlpha(1f);
			setImageUploadStatus();
			setPending();
			break;
		}
	}

	private void setPending() {
		incidentMain.setBackgroundColor(getResources().getColor(R.color.my_incident_pending_bg));
		incidentStatus.setTextColor(getResources().getColor(R.color.my_incident_pending_text));
	}

	private void resetElements() {
		incidentMain.setBackgroundColor(getResources().getColor(R.color.my_incident_resolved_bg));
		incidentStatus.setTextColor(getResources().getColor(R.color.my_incident_resolved_text));
		TextViews.setText(incidentReportUpload, R.string.my_incident_resolved, R.color.my_incident_resolved_text);
		TextViews.setText(incidentImageUpload, R.string.my_incident_resolved, R.color.my_incident_resolved_text);
		incidentStatus.setVisibility(View.VISIBLE);
		report.setVisibility(View.VISIBLE);
		image.setVisibility(View.VISIBLE);
		reportUploadFinished.setAlpha(1f);
		((LinearLayout.LayoutParams) uploadFinished.getLayoutParams()).weight = 1;
		((LinearLayout.LayoutParams) uploadUnfinished.getLayoutParams()).weight = 0;
		// Weights were changed in place, so both views must request layout for the new split to
		// show; the baseline gives the finished bar the whole row.
		uploadFinished.requestLayout();
		uploadUnfinished.requestLayout();
		delete.setVisibility(View.GONE);
	}

	/**
	 * The finished and unfinished bars get weights p and 1 - p, which always sum to 1. For
	 * example, a share of 0.25 gives weights 0.25 and 0.75, and the finished bar fills a quarter
	 * of the row.
	 */
	private void setImageUploadStatus() {
		TextViews.setText(incidentImageUpload, R.string.my_incident_uploading, R.color.light_blue);
		((LinearLayout.LayoutParams) uploadFinished.getLayoutParams()).weight = mIncident.getImageUploadPercentage();
		((LinearLayout.LayoutParams) uploadUnfinished.getLayoutParams()).weight = 1 - mIncident.getImageUploadPercentage();
		uploadFinished.requestLayout();
		uploadUnfinished.requestLayout();
	}

	/**
	 * Refreshes from mIncident, so setIncident must have been called first. Unlike setIncident, it
	 * always shows the numbered id, and it passes true to getIncidentStatus.
	 */
	public void resetStatus() {
		incidentId.setText("Incident #" + mIncident.id);
		setIncidentStatus(mIncident.getIncidentStatus(true));
		incidentStatus.setText(mIncident.getStatus());
	}
	
}
