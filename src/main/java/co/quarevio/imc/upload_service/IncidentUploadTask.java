/*
 * Uploads one incident as a queued task. It serializes the incident to JSON, marks it
 * PENDING_REPORT, persists that through its draft and then submits the JSON. On a successful reply
 * it takes the server id, caches the incident, moves it to PENDING_IMAGE and hands each media item
 * to IncidentCache for upload, or finishes the media step at once when there is none. Reply
 * outcomes are posted to the main thread, while failures thrown during submitting or serializing
 * reach the callback directly on the current thread. getId supplies the key the queue uses to drop
 * duplicates.
 */
package co.quarevio.imc.upload_service;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import co.quarevio.imc.IncidentCache;
import co.quarevio.imc.client.ObjectHttpResponseHandler;
import co.quarevio.imc.client.RestClient;
import co.quarevio.imc.client.UnauthorizedServiceCallException;
import co.quarevio.imc.client.model.Incident;
import co.quarevio.imc.client.model.Media;
import co.quarevio.imc.client.response.SubmitIncidentResponse;
import co.quarevio.imc.client.serialization.SerializerListener;
import co.quarevio.imc.client.serialization.model.Draft;

import com.squareup.tape.Task;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;

public class IncidentUploadTask extends UploadTask implements Task<UploadCallback> {

    private static final long serialVersionUID = 126142781146165256L;
    /**
     * Handler on the main looper; outcomes of network replies are posted through it so that
     * UploadCallback runs on the main thread.
     */
    private static final Handler MAIN_THREAD = new Handler(Looper.getMainLooper());

    private final Incident incident;

    public IncidentUploadTask(Incident inc) {
        incident = inc;
    }

    @Override
    public void execute(final UploadCallback callback) {
        Log.d(Draft.TAG,"starting upload incident: " + this.getId());
        // Serialization reports back through this listener, and every later step happens inside
        // onSerialized or onException.
        incident.serializeToJson(new SerializerListener<Incident>() {
            public static final String TAG = "IncidentSerializer";
            @Override
            public void onSerialized(Incident source, String serializedContent) {
                Log.d(Draft.TAG,"serialized incident: " + IncidentUploadTask.this.getId());
                // PENDING_REPORT is persisted before the network call, so the state survives if
                // the submit never completes.
                incident.setStatus(Incident.IncidentStatus.PENDING_REPORT);
                // An existing draft is rewritten in place with the new status; without one,
                // createFromIncident sets PENDING_REPORT again and creates a draft that stores
                // itself.
                Draft currentDraft = incident.getDraft();
                if (currentDraft!=null) {
                    currentDraft.store();
                } else {
                    // No draft yet: this creates and stores one with that status.
                    Draft.createFromIncident(incident, Incident.IncidentStatus.PENDING_REPORT);
                }
                try {
                    RestClient.Incidents.submit(serializedContent,
                            new ObjectHttpResponseHandler<SubmitIncidentResponse>(
                                    SubmitIncidentResponse.class) {

                                @Override
                                public void onSuccess(int statusCode, Header[] headers,
                                                      SubmitIncidentResponse response) {
                                    Log.d(Draft.TAG,"uploaded incident: " + IncidentUploadTask.this.getId());
                                    // A reply that arrives but reports failure is routed to this
                                    // handler's onFailure, so the caller sees a single failure
                                    // path.
                                    if (response.isSuccessful()) {
                                        String id = response.data.incidentId;
                                        // The server id replaces the local one, which changes what
                                        // getId returns from here on.
                                        incident.setId(id);
                                        // mark as cached
                                        IncidentCache.storeIncident(incident);

                                        // PENDING_IMAGE is set after the incident is in the
                                        // cache and before the media uploads start.
                                        incident.setStatus(Incident.IncidentStatus.PENDING_IMAGE);

                                        // start images upload if any
                                        if (incident.media.size() > 0) {
                                            for (Media mediaAsset : incident.media) {
                                                // startedMediaUpload is called for each item before
                                                // its upload is handed off, so every item is
                                                // registered as started before any upload can
                                                // finish.
                                                incident.startedMediaUpload();
                                                IncidentCache.uploadMedia(incident, mediaAsset);
                                            }

                                        } else {
                                            // With no media, the finish step is called once with
                                            // null in place of an item.
                                            incident.finishedMediaUpload(null);
                                        }
                                        final Draft newDraft = incident.getDraft();
                                        if (newDraft != null && newDraft.getIndex() >= 0) {
                                            // Stored again so the new id and status are written
                                            // to disk, unless finishing without media already
                                            // removed the draft.
                                            newDraft.store();
                                        }
                                        // success
                                        MAIN_THREAD.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                callback.onSuccess();
                                            }
                                        });

                                        // Runs right after the success callback is posted, not
                                        // after it has run on the main thread.
                                        incident.resetUploadStatus();
                                    } else {
                                        onFailure(new Exception(response.getMessage()));
                                    }

                                }

                                @Override
                                public void onFailure(Throwable error) {
                                    Log.d(Draft.TAG,"failed upload incident: " + IncidentUploadTask.this.getId());
                                    MAIN_THREAD.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            callback.onFailure();
                                        }
                                    });
                                }
                            });
                } catch (UnauthorizedServiceCallException e) {

                    e.printStackTrace();
                    // Called on the current thread rather than posted, unlike the outcomes of the
                    // reply handlers.
                    callback.onFailure();
                } catch (UnsupportedEncodingException e) {

                    e.printStackTrace();
                    callback.onFailure();
                }
            }

            @Override
            public void onException(Exception exception) {
                Log.e(TAG, "Error serializing incident to JSON: " + exception);
                // A serialization failure also calls the callback directly, without posting.
                callback.onFailure();
            }
        });


    }

    @Override
    public UploadTaskType getType() {
        return UploadTaskType.INCIDENT;
    }

    @Override
    public String getId() {
        String id = "";
        // Example: id 42 gives "42", while id 0, a negative id or any id from 946684800 up gives
        // the creation date as text instead.
        if (incident.id < 946684800 && incident.id>0) {
            // Check if its not unix timestamp
            id += incident.id;
        } else {
            id += incident.getCreationDate();
        }
        return id;
    }
}
