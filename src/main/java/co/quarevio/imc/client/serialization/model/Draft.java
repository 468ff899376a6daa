package co.quarevio.imc.client.serialization.model;

import android.util.Log;

import co.quarevio.imc.IncidentCache;
import co.quarevio.imc.client.model.Answer;
import co.quarevio.imc.client.model.Incident;
import co.quarevio.imc.client.model.Media;
import co.quarevio.imc.utilities.DateTimeUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Class representing a draft of an incident.
 * 
 * A static list of all drafts is maintained to simplify object management.
 * 
 */
public class Draft implements Serializable {
	
	// Debugging
	public static final String TAG = "Draft";
	
	// Date format to be used in draft file names
	public static final String DRAFT_TIMESTAMP_FORMAT = "MM'M'dd'd'yyyy'y'_HH'h'mm'm'ss's'SSS";
	
	// Directory for storing drafts
	private static transient File sDraftsDir;
	
	
	// Internal storage of app's drafts
	private static transient List<Draft> sDrafts = new ArrayList<>();
	
	// Properties
	private Incident mIncident;
	/**
	 * Backing file of this draft. It is null until the first successful store, unless the draft
	 * was read from storage.
	 */
	private File mFile;

	/**
	 * Sets up internal storage for drafts of incidents
	 * 
	 * @param entitiesCacheDir - directory for storing drafts
	 * @throws IOException 
	 */
	public static void setupStorage(final String entitiesCacheDir) throws IOException {
		// mkdirs returns false when the directory already exists. The isDirectory check tells
		// "already there" apart from a real failure.
		sDraftsDir = new File(entitiesCacheDir);
		if (!sDraftsDir.mkdirs()) {
			if (!sDraftsDir.isDirectory()) {
				throw new IOException("Creating drafts directory ["
						+ sDraftsDir + "] failed!");
			}
		}
		Log.i(TAG, "User drafts will be stored in following directory: "
				+ sDraftsDir);
	}
	
	/**
	 * @return All drafts currently in the app memory.
	 */
	public static List<Draft> getDrafts() {
		// Returns the live static list, so callers see, and can change, the shared state.
		return sDrafts;
	}
	
	public static List<Incident> getDraftedIncidents() {
		List<Incident> incidents = new ArrayList<Incident>();
		for (Draft draft : sDrafts) {
			// Skips null entries. Each remaining draft adds one incident, in list order.
			if (draft != null) {
				incidents.add(draft.getIncident());
			}
		}
		return incidents;
	}
	
	/**
	 * Collects all incidents (drafts and submitted) that were previously stored
	 * in application's internal storage.
	 */
	public static void collectIncidentsFromStorage() {
		// Does nothing until setupStorage has set the directory.
		if (sDraftsDir != null) {
			if (sDraftsDir.isDirectory() && sDrafts != null) {
				// Clear old data
				sDrafts = new ArrayList<Draft>();
				
				// Restore previously stored
				for (File file : sDraftsDir.listFiles()) {
					// A file that fails to read is logged and skipped, so one corrupt file does
					// not stop the others from loading.
					try {
						// Load draft definition
						@SuppressWarnings("unused")
						Draft draft = Draft.createFromStorage(file);
						Log.i(TAG, "Draft: " + file + " successfully read.");
					} catch (IOException e) {
						Log.e(TAG, "Error reading draft file: " + file
								+ ", error: " + e);
					} catch (ClassNotFoundException e) {
						Log.e(TAG, "Error reading draft file: " + file
								+ ", error: " + e);
					}
				}
			}
		}
	}
	
	/**
	 * Find the draft with given index (and order number) in the list of all
	 * active drafts.
	 * 
	 * @param index
	 *            -- of a draft in the list.
	 * @return draft with given index, or <null> for a negative index.
	 */
	public static Draft getDraftWithIndex(int index) {
		// A negative index returns null. An index at or past the list size is passed to List.get.
		if (index >= 0 && sDrafts != null) {
			return sDrafts.get(index);
		}
		return null;
	}
	
	/*
	 * Reads a stored incident from given file and wraps it in a draft.
	 * 
	 * Note: Incidents that are no longer drafts are also put into the
	 *       incident cache.
	 */
	private static Draft createFromStorage(File file) throws IOException, ClassNotFoundException {
		// Load incident definition
		FileInputStream draftInputStream = new FileInputStream(file);
		ObjectInputStream objectInputStream = new ObjectInputStream(draftInputStream);
		Incident incident = (Incident) objectInputStream.readObject();
		
		// Incidents that are no longer drafts also go to the incident cache. They still stay in
		// the drafts list.
		if (incident != null && !incident.isDraft()) {
			IncidentCache.cacheIncident(incident);
		}
		

		objectInputStream.close();
		draftInputStream.close();
		
		// Keeps the file it was read from, so later stores overwrite that same file.
		return new Draft(incident, file);
	}
	
	/**
	 * Create new draft object with given status for given incident
	 * 
	 * @param incident
	 *            -- incident to store
	 * @param status
	 *            -- status to be set for incident
	 * @return new draft object wrapping given incident
	 */
	public static Draft createFromIncident(Incident incident, int status) {
		// Always persists right away, after setting the given status.
		incident.setStatus(status);
		return new Draft(incident, true); //store == true
	}
	
	public static Draft createFromIncident(Incident incident, boolean store) {
		// Always sets the DRAFT status. Whether it is persisted depends on the store flag.
		incident.setStatus(Incident.IncidentStatus.DRAFT);
		return new Draft(incident, store);
	}
	
	/*
	 * Private constructor for draft of new incident
	 * 
	 * Note: This constructor is used internally by createFromIncident() methods.
	 *       
	 * Note: Incident is persisted upon initialization if requested
	 * 
	 * @param incident -- incident to store
	 * @param store -- whether to persist the draft right away
	 */
	private Draft(Incident incident, boolean store) {
		initWithIncident(incident);
		if (store) {
			store();
		}
	}
	
	/*
	 * Private constructor used while reading stored incidents drafts from
	 * storage.
	 */
	private Draft(Incident incident, File file) {
		initWithIncident(incident);
		mFile = file;
	}

	/*
	 * Common initializer used in draft creation
	 * 
	 * @param incident -- to store
	 */
	private void initWithIncident(Incident incident) {
		if (sDrafts != null) {
			// Registration happens in the constructor, so every Draft ever built ends up in
			// sDrafts.
			sDrafts.add(this);
		}
		mIncident = incident;
		// Back-link used by incident.getDraft(), which the upload task relies on to restore the
		// draft.
		mIncident.setDraft(this);
	}
	

	
	/**
	 * @return index of draft in current list of all incident drafts
	 */
	public int getIndex() {
		// Returns -1 when the draft is not in the list, for example after remove().
		return sDrafts == null ? -1 : sDrafts.indexOf(this);
	}
	
	/**
	 * Updates incident to store with information from user input gathered
	 * in an incident form.
	 * 
	 * Also, the draft parameters like 'createdAt' date are updated and draft is
	 * (re)stored with latter changes.
	 * 
	 * @param categorizedAnswers -- The question to answers map to apply
	 * @param media -- The media to apply
	 */
	public void updateWithFormData(
			Map<String, Map<String, Answer>> categorizedAnswers,
			ArrayList<Media> media) {
		// Answers are keyed first by category, then by question.
		mIncident.setAnswers(categorizedAnswers);
		mIncident.media = media;
		
		// It was (re)saved, set the new date
		mIncident.createdAt = new Date();
		
		// Persist with the latest data
		store();
	}
	
	/**
	 * Method for saving changes made to underlying draft incident.
	 * 
	 * @return <true> on successful save, <false> if saving to storage failed.
	 */
	public boolean store() {
		// Ensures draft was successfully stored
		boolean success = false;
		
		if (sDraftsDir != null && sDraftsDir.isDirectory()) {
			// Note: Draft is stored in separate file
			// Note: Once created, the file name is kept for later updates
			String action = "updated";
			// A new name is made only when no usable file exists. Otherwise the existing name is
			// kept and the file is overwritten.
			if (mFile == null || !mFile.exists() || !mFile.isFile()) {
				String draftTimestamp = DateTimeUtils.formatDate(
						mIncident.getCreationDate(), DRAFT_TIMESTAMP_FORMAT);
				// The name is the incident's creation time in DRAFT_TIMESTAMP_FORMAT, with letter
				// markers between fields and one-millisecond resolution.
				mFile = new File(sDraftsDir, "incident@" + draftTimestamp);
				action = "stored";
			}

			try {
				// append=false replaces the whole file with the current incident.
				FileOutputStream draftOutputStream = new FileOutputStream(mFile, false);
				ObjectOutputStream objectOutputStream = new ObjectOutputStream(draftOutputStream);
				objectOutputStream.writeObject(mIncident);
				objectOutputStream.close();
				draftOutputStream.close();
				
				success = true;
				Log.i(TAG, "Draft: " + mFile + " successfully " + action + ".");
			} catch (FileNotFoundException e) {
				Log.e(TAG, "Error storing draft file: " + mFile + ", error: " + e);
			} catch (IOException e) {
				Log.e(TAG, "Error storing draft file: " + mFile + ", error: " + e);
			}
		} else {
			Log.e(TAG, "Storing draft to internal storage aborted, drafts directory not found!");
		}
		
		// Returns false if the directory is missing or any write step throws.
		return success;
	}
	
	/**
	 * Removes the draft from memory first. The return value only reports the file deletion.
	 */
	public boolean remove() {
		// Remove from current in memory storage
		if (sDrafts != null) {
			sDrafts.remove(this);
		}
		
		// Try to remove from storage
		if (mFile != null && mFile.exists() && mFile.isFile()) {
			return mFile.delete();
		}
		
		// File was already removed (or never existed), report as success
		return true;
	}
	
	/**
	 * @return <true> if given incident is current draft of stored incident.
	 */
	public boolean isDraftOf(Incident incident) {
		// Identity comparison: an equal but distinct Incident does not match.
		return (incident != null && incident == mIncident);
	}
	
	public Incident getIncident() {
		return mIncident;
	}
	
}
