/*
 * Models an incident report whose answers live in two forms: a flat list used on the wire, and a
 * map from category id to question id to Answer used by the app. Gson deserialization builds the
 * map from the list, keeping only valid answers, while serialization flattens the map back into
 * the list and stamps the tracker's current position. An int status code and two media counters
 * track upload progress. They drive the status label, the percentage, and the point at which the
 * incident is marked resolved and dropped from the cache. The location, date and type getters read
 * the map for drafts or when the list is absent, and read the list otherwise.
 */
package co.quarevio.imc.client.model;

import android.util.Log;

import co.quarevio.imc.App;
import co.quarevio.imc.IncidentCache;
import co.quarevio.imc.activity.main.MainActivity;
import co.quarevio.imc.activity.main.my_incidents.MyIncidentsFragment;
import co.quarevio.imc.client.serialization.CreationCallback;
import co.quarevio.imc.client.serialization.ObjectSerializer;
import co.quarevio.imc.client.serialization.SerializationCallback;
import co.quarevio.imc.client.serialization.SerializeTo;
import co.quarevio.imc.client.serialization.SerializerListener;
import co.quarevio.imc.client.serialization.model.Draft;
import co.quarevio.imc.location.Location;
import co.quarevio.imc.widget.MyIncidentView;

import com.github.julman99.gsonfire.annotations.PostDeserialize;
import com.github.julman99.gsonfire.annotations.PreSerialize;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

public class Incident implements CreationCallback<Incident>, SerializationCallback, Serializable {
    /**
     * Fixed so Java-serialized incidents stay readable while the class changes compatibly.
     */
    static final long serialVersionUID = 1602551495597394210L;
    /**
     * Int codes held in incidentStatus; UNKNOWN means the code has not yet been computed by
     * getIncidentStatus.
     */
    public final static class IncidentStatus {
        public static final int UNKNOWN = 0;
        public static final int DRAFT = 1;
        public static final int PENDING_REPORT = 2;
        public static final int PENDING_IMAGE = 3;
        public static final int RESOLVED = 4;
    }

    @SerializeTo("id")
    @SerializedName("id")
    public long id;

    @SerializeTo("arrayOfQuestions")
    @SerializedName("arrayOfQuestions")
    public ArrayList<Answer> answers;
    /**
     * Filled by onCreated, setAnswers or createWithAnswersAndMedia. preSerialize copies it back
     * into answers, so edits made only to answers are lost at the next serialization.
     */
    private Map<String, Map<String, Answer>> categorizedAnswers;

    @SerializeTo("createdDate")
    @SerializedName("createdDate")
    public Date createdAt;

    /**
     * Server-supplied label, preferred by getStatus only while no media upload is in flight.
     */
    @SerializedName("status")
    public String status;

    @SerializeTo("incidentStatus")
    @SerializedName("incidentStatus")
    private int incidentStatus = IncidentStatus.UNKNOWN;

    /**
     * Counts uploads in flight. maxMediaCount is the high-water mark of this count and is only
     * ever raised in this class, so the percentage measures progress over the largest batch seen.
     */
    @SerializeTo("currentMediaCount")
    @SerializedName("currentMediaCount")
    private int currentMediaCount;

    @SerializeTo("maxMediaCount")
    @SerializedName("maxMediaCount")
    private int maxMediaCount;

    @SerializeTo("media")
    @SerializedName("media")
    public ArrayList<Media> media;

    @SerializeTo("gps")
    public GpsLocation gpsLocation;

    /**
     * Set only when the draft confirms it belongs to this incident; finishedMediaUpload stores
     * through it.
     */
    private Draft parentDraft;

    /**
     * Transient, so after Java deserialization it is null until setView is called again, and
     * resetUploadStatus does nothing until then.
     */
    private transient MyIncidentView  myIncidentView;

    /**
     * Runs after Gson fills the fields, and invalid answers are left out of the map. Java
     * deserialization does not call it; there the map comes back from the stream instead.
     */
    @PostDeserialize
    public void onCreated() {
        // Convert answers to categorized format.
        this.categorizedAnswers = categorizeAnswers(answers);
    }

    @Override
    public Object readResolve() {
        return this;
    }

    /**
     * Overwrites answers from the map each time, so a null map yields an empty list. The GPS
     * fields hold the tracker position at the moment of serialization.
     */
    @PreSerialize
    public void preSerialize() {
        answers = flattenAnswersMap(categorizedAnswers);

        gpsLocation = new GpsLocation();
        gpsLocation.latitude = Location.getTracker().getLatitude();
        gpsLocation.longitude = Location.getTracker().getLongitude();
    }

    /**
     * Creates a new ObjectSerializer on each call; the result reaches the listener rather than
     * being returned.
     */
    public void serializeToJson(SerializerListener<Incident> serializerListener) {
        ObjectSerializer<Incident> objectSerializable = new ObjectSerializer<>(Incident.class);
        objectSerializable.setListener(serializerListener);
        objectSerializable.execute(this);
    }

    public void setDraft(Draft draft) {
        if (draft != null && draft.isDraftOf(this)) {
            this.parentDraft = draft;
        }
    }

    public Draft getDraft() {
        return this.parentDraft;
    }

    /**
     * Non-numeric or null input leaves id unchanged: "42" sets 42, while "4a" keeps the old value.
     */
    public void setId(String id) {
        try {
            this.id = Long.parseLong(id);
        } catch (Exception e) {
        }
    }

    public void setView(MyIncidentView myIncidentView) {
        this.myIncidentView = myIncidentView;
    }

    /**
     * Stores any int without checking it against IncidentStatus.
     */
    public void setStatus(int status) {
        this.incidentStatus = status;
    }

    /**
     * With a server status of "Open" and no uploads in flight, this returns "Open"; once an upload
     * starts, the label comes from the status code instead.
     */
    public String getStatus() {
        if (this.status != null && currentMediaCount == 0) return this.status;
        switch (this.incidentStatus) {
            case IncidentStatus.DRAFT:
                return "Draft";
            case IncidentStatus.PENDING_IMAGE:
            case IncidentStatus.PENDING_REPORT:
                return "Pending";
            case IncidentStatus.RESOLVED:
                return "Unresolved";
            default:
                return "Unkown";
        }
    }

    public void setAnswers(Map<String, Map<String, Answer>> answers) {
        this.categorizedAnswers = answers;
    }

    /**
     * For a draft or a missing list, the map is searched in its iteration order. The first valid
     * CITY answer wins, and its data's toString is returned.
     */
    public String getLocation() {
        // Check if this is a new incident or draft.
        if (isDraft() || this.answers == null)  {
            // The incident is a draft. We have to look for the "Location" question and read its value.
            if (this.categorizedAnswers != null) {
                for (Map.Entry<String, Map<String, Answer>> category: this.categorizedAnswers.entrySet()) {
                    for (Map.Entry<String, Answer> answerEntry: category.getValue().entrySet()) {
                        Answer answer = answerEntry.getValue();
                        if (QuestionType.CITY.equals(answer.getQuestionType()) && answer.isValid()) {
                            return answer.data.toString();
                        }
                    }
                }
            }
            return "Unknown";
        } else {
            if (this.answers != null) {
                // The incident is a new incident. It should have predefined questions.
                // We should filter them to a map and get the ones we want.
                for (Answer answer: this.answers) {
                    // We check if this is an answer to the "Location" question.
                    if (QuestionType.CITY.equals(answer.getQuestionType()) && answer.isValid()) {
                        return answer.data.toString();
                    }
                }
            }
            return "Unknown";
        }
    }

    public Date getCreationDate() {
        return this.createdAt;
    }

    /**
     * Same search as getLocation but for a valid DATE answer, whose data must be a Date. The
     * createdAt fallback can be null for an incident built with new Incident().
     */
    public Date getDate() {
        // Check if this is a new incident or draft.
        if (isDraft() || this.answers == null)  {
            // The incident is a draft. We have to look for the date question and read its value.
            if (this.categorizedAnswers != null) {
                for (Map.Entry<String, Map<String, Answer>> category: this.categorizedAnswers.entrySet()) {
                    for (Map.Entry<String, Answer> answerEntry: category.getValue().entrySet()) {
                        Answer answer = answerEntry.getValue();
                        if (QuestionType.DATE.equals(answer.getQuestionType()) && answer.isValid()) {
                            return (Date) answer.data;
                        }
                    }
                }
            }
            // If we get here, then we did not find its date, thus we should return the creation date.
            return this.createdAt;
        } else {
            if (this.answers != null) {
                // The incident is a new incident. It should have predefined questions.
                // We should filter them to a map and get the ones we want.
                for (Answer answer: this.answers) {
                    // We check if this is an answer to the QuestionType.DATE question.
                    if (QuestionType.DATE.equals(answer.getQuestionType()) && answer.isValid()) {
                        return (Date) answer.data;
                    }
                }
            }

            // If we get here, then we did not find its date, thus we should return the creation date.
            return this.createdAt;
        }
    }

    /**
     * Same search for a valid INCIDENT_TYPE answer; returns "Unknown" when none is found.
     */
    public String getType() {
        // Check if this is a new incident or draft.
        if (isDraft() || this.answers == null)  {
            // The incident is a draft. We have to look for the incident type question and read its value.
            if (this.categorizedAnswers != null) {
                for (Map.Entry<String, Map<String, Answer>> category: this.categorizedAnswers.entrySet()) {
                    for (Map.Entry<String, Answer> answerEntry: category.getValue().entrySet()) {
                        Answer answer = answerEntry.getValue();
                        if (QuestionType.INCIDENT_TYPE.equals(answer.getQuestionType()) && answer.isValid()) {
                            return answer.data.toString();
                        }
                    }
                }
            }
            return "Unknown";
        } else {
            if (this.answers != null) {
                // The incident is a new incident. It should have predefined questions.
                // We should filter them to a map and get the ones we want.
                for (Answer answer: this.answers) {
                    // We check if this is an answer to the incident type question.
                    if (QuestionType.INCIDENT_TYPE.equals(answer.getQuestionType()) && answer.isValid()) {
                        return answer.data.toString();
                    }
                }
            }
            return "Unknown";
        }
    }

    /**
     * Example: three starts give a current count of 3 and a max of 3.
     */
    public void startedMediaUpload() {
        this.currentMediaCount++;
        if (this.maxMediaCount < this.currentMediaCount) {
            this.maxMediaCount = this.currentMediaCount;
        }
        logMediaStatus("Started media upload");
    }

    /**
     * When media is non-null, both the media list and the draft must be non-null, since the item
     * is removed and the draft stored. Resolution happens once the count reaches zero or the list
     * is empty. The incident then leaves the cache and the incident list is refreshed, with any
     * failure during the refresh swallowed. The refresh expects a MyIncidentsFragment at index 1
     * of the main activity's fragments.
     */
    public void finishedMediaUpload(Media media) {
        this.currentMediaCount--;

        if (media != null) {
            this.media.remove(media);
            this.getDraft().store();
        }

        if (this.currentMediaCount <= 0 || this.media == null || this.media.size() == 0) {
            this.incidentStatus = IncidentStatus.RESOLVED;
            IncidentCache.removeIncidentFromCache(this);
            try {
                MyIncidentsFragment.forceCollect();
                if (App.getCurrentActivity() instanceof MainActivity) {
                    ((MyIncidentsFragment) ((MainActivity) App.getCurrentActivity()).getSupportFragmentManager().getFragments().get(1)).loadIncidentsFromServer(null);
                }
            } catch (Exception ex) {
            }
        }

        resetUploadStatus();

        logMediaStatus("Finished media upload");
    }

    /**
     * True for every code except PENDING_REPORT, including UNKNOWN and DRAFT.
     */
    public boolean isReportUploaded() {
        return IncidentStatus.PENDING_REPORT != this.incidentStatus;
    }

    public boolean isImageUploaded() {
        return this.currentMediaCount == 0;
    }

    /**
     * Returns a fraction from 0 to 1, not a percentage: a max of 3 and a current of 2 give (3 - 2)
     * / 3 ≈ 0.33. A zero max returns 0 to avoid 0 / 0.
     */
    public float getImageUploadPercentage() {
        logMediaStatus("Get percentage");
        if (this.maxMediaCount == 0) {
            return 0f;
        }
        return ((float) this.maxMediaCount - this.currentMediaCount) / this.maxMediaCount;
    }

    public void resetUploadStatus() {
        if (myIncidentView != null) {
            myIncidentView.resetStatus();
        }
    }

    private void logMediaStatus(String placeholder) {
        Log.d("IncidentMediaStatus", placeholder + ": Current media count: " + currentMediaCount);
        Log.d("IncidentMediaStatus", placeholder + ": Current Max media count: " + maxMediaCount);
        if (maxMediaCount == 0) {
            Log.d("IncidentMediaStatus", placeholder + ": Current image upload percentage: max media count is 0!");
        } else {
            Log.d("IncidentMediaStatus", placeholder + ": Current image upload percentage: " + (((float) maxMediaCount - currentMediaCount) / maxMediaCount));
        }
    }

    public boolean isDraft() {
        return IncidentStatus.DRAFT == this.incidentStatus;
    }

    public int getIncidentStatus() {
        return getIncidentStatus(false);
    }

    /**
     * Returns the stored code unless it is UNKNOWN or recalculate is set, and stores whatever it
     * computes. The checks read incidentStatus itself, so DRAFT and PENDING_REPORT stay as they
     * are. Any other code becomes PENDING_IMAGE while uploads are in flight and RESOLVED
     * otherwise; for example, UNKNOWN with a count of 0 becomes RESOLVED.
     */
    public int getIncidentStatus(boolean recalculate) {
        if (incidentStatus != IncidentStatus.UNKNOWN && !recalculate) {
            return incidentStatus;
        }

        if (isDraft()) {
            incidentStatus = IncidentStatus.DRAFT;
            return IncidentStatus.DRAFT;
        } else if (!isReportUploaded()) {
            incidentStatus = IncidentStatus.PENDING_REPORT;
            return IncidentStatus.PENDING_REPORT;
        } else if (!isImageUploaded()) {
            incidentStatus = IncidentStatus.PENDING_IMAGE;
            return IncidentStatus.PENDING_IMAGE;
        } else {
            incidentStatus = IncidentStatus.RESOLVED;
            return IncidentStatus.RESOLVED;
        }
    }

    /**
     * Status stays UNKNOWN and the list stays null until preSerialize, so the getters read the
     * map. Both arguments are kept by reference, not copied.
     */
    public static Incident createWithAnswersAndMedia(Map<String, Map<String, Answer>> answers, ArrayList<Media> mediaFiles) {
        Incident instance = new Incident();

        instance.createdAt = new Date();
        instance.categorizedAnswers = answers;
        instance.media = mediaFiles;

        return instance;
    }

    /**
     * Order follows the maps' iteration order; null or empty input gives an empty list.
     */
    private ArrayList<Answer> flattenAnswersMap(Map<String, Map<String, Answer>> categoryMaps) {
        ArrayList<Answer> result = new ArrayList<>();
        if (categoryMaps == null || categoryMaps.isEmpty()) return result;

        for (Map.Entry<String, Map<String, Answer>> entry: categoryMaps.entrySet()) {
            Map<String, Answer> categoryMap = entry.getValue();
            for (Map.Entry<String, Answer> answer: categoryMap.entrySet()) {
                result.add(answer.getValue());
            }
        }

        return result;
    }

    /**
     * Uses LinkedHashMap so categories and questions keep their first-seen order. Invalid answers
     * are skipped, and a repeated question id within one category keeps the last answer.
     */
    private Map<String, Map<String, Answer>> categorizeAnswers(ArrayList<Answer> answers) {
        Map<String, Map<String, Answer>> result = new LinkedHashMap<>();

        if (answers == null || answers.isEmpty()) return result; // Return an empty map.

        for (Answer answer: answers) {
            // We iterate through the answers so we can put them in our map.
            if (answer.isValid()) {
                String categoryId = answer.categoryId;

                // If this is a new category, we initialize it.
                if (!result.containsKey(categoryId)) {
                    result.put(categoryId, new LinkedHashMap<String, Answer>());
                }

                Map<String, Answer> categoryMap = result.get(categoryId);
                if (categoryMap != null) {
                    categoryMap.put(answer.questionId, answer);
                }
            }
        }

        return result;
    }

    /**
     * Returns the live map, so changes made by the caller show up at the next serialization.
     */
    public Map<String, Map<String, Answer>> getCategorizedAnswers() {
        return this.categorizedAnswers;
    }
}
