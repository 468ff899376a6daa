/*
 * Uploads one media item of an incident as a queued task through RestClient's addMedia. The reply
 * body is parsed as a SubmitIncidentResponse, and only a successful one counts. In that case
 * finishedMediaUpload is called with this item and then the callback's onSuccess, both on the main
 * thread. HTTP failures and unsuccessful replies post onFailure to the main thread, while
 * exceptions thrown when the request starts call it directly.
 */
package co.quarevio.imc.upload_service;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import co.quarevio.imc.client.RestClient;
import co.quarevio.imc.client.UnauthorizedServiceCallException;
import co.quarevio.imc.client.model.Incident;
import co.quarevio.imc.client.model.Media;
import co.quarevio.imc.client.response.SubmitIncidentResponse;
import co.quarevio.imc.client.serialization.GsonConverter;
import co.quarevio.imc.client.serialization.model.Draft;

import com.loopj.android.http.TextHttpResponseHandler;
import com.squareup.tape.Task;

import java.io.FileNotFoundException;

import org.apache.http.Header;

public class MediaUploadTask extends UploadTask implements Task<UploadCallback> {

    private static final long serialVersionUID = 126142781146165257L;
    /**
     * Main-thread handler used to deliver reply outcomes.
     */
    private static final Handler MAIN_THREAD = new Handler(Looper.getMainLooper());

    private final Incident incident;
    private final Media media;

    public MediaUploadTask(Incident inc, Media med) {
        incident = inc;
        media = med;
    }

    @Override
    public void execute(final UploadCallback callback) {
        Log.d(Draft.TAG,"uploading media: " + this.getId());
        try {
            RestClient.Incidents.addMedia(
                    incident.id + "",
                    media,
                    new TextHttpResponseHandler() {

                        @Override
                        public void onFailure(int statusCode, Header[] headers,
                                               String responseString, Throwable throwable) {
                            Log.d(Draft.TAG,"failed upload media: " + MediaUploadTask.this.getId());
                            MAIN_THREAD.post(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onFailure();
                                }
                            });
                        }

                        @Override
                        public void onSuccess(int statusCode, Header[] headers,
                                              String responseString) {
                            // A reply that reports the upload as unsuccessful is a failure.
                            if (!GsonConverter.get().fromJson(responseString, SubmitIncidentResponse.class).isSuccessful()) {
                                onFailure(statusCode, headers, responseString, null);
                                return;
                            }
                            Log.d(Draft.TAG,"uploaded media: " + MediaUploadTask.this.getId());
                            //complete media upload task
                            // and finish the incident if all else is done
                            MAIN_THREAD.post(new Runnable() {
                                @Override
                                public void run() {
                                    // The incident is told this item is done before the queue
                                    // hears of success.
                                    incident.finishedMediaUpload(media);
                                    callback.onSuccess();
                                }
                            });
                        }
                    });
        } catch (UnauthorizedServiceCallException e) {
            e.printStackTrace();
            // Not posted, so here the callback runs on the thread that called execute.
            callback.onFailure();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            callback.onFailure();
        }

    }

    @Override
    public UploadTaskType getType() {
        return UploadTaskType.MEDIA;
    }

    @Override
    public String getId() {
        String id = "";
        // Ids from 1 to 946684799 are used as they are, and otherwise the creation date is used.
        // Appending the media URI gives each item of one incident its own key: id 42 with two
        // different URIs yields two ids that both begin with 42.
        if (incident.id < 946684800 && incident.id>0) {
            // Check if its not unix timestamp
            id += incident.id;
        } else {
            id += incident.getCreationDate();
        }
        id += media.getMediaUri().toString();
        return id;
    }
}
