package co.quarevio.imc;

import android.util.Log;

import co.quarevio.imc.client.model.Incident;
import co.quarevio.imc.client.model.Media;
import co.quarevio.imc.client.serialization.model.Draft;
import co.quarevio.imc.upload_service.IncidentUploadTask;
import co.quarevio.imc.upload_service.MediaUploadTask;
import co.quarevio.imc.upload_service.UploadTaskQueue;

import java.util.HashMap;
import java.util.Map;

/**
 * In-memory index of the incidents on their way to the server, keyed by server id, and the two
 * upload queues that carry them there.
 */
public class IncidentCache {

    private static final String TAG = "IncidentCache";

    private static final Map<Long, Incident> sIncidents = new HashMap<Long, Incident>();
    private static UploadTaskQueue sIncidentQueue;
    private static UploadTaskQueue sMediaQueue;

    public static UploadTaskQueue getIncidentQueue() {
        if (sIncidentQueue == null) {
            sIncidentQueue = UploadTaskQueue.create(App.getInstance());
        }
        return sIncidentQueue;
    }

    public static UploadTaskQueue getMediaQueue() {
        if (sMediaQueue == null) {
            sMediaQueue = UploadTaskQueue.create(App.getInstance());
        }
        return sMediaQueue;
    }

    /**
     * Queues what is left to send: the report while it is pending, then each media item while the
     * images are pending. A resolved incident needs nothing.
     */
    public static void cacheIncident(Incident incident) {
        switch (incident.getIncidentStatus()) {
            case Incident.IncidentStatus.PENDING_REPORT:
                Log.i(TAG, "Queueing report upload...");
                getIncidentQueue().add(new IncidentUploadTask(incident));
                break;
            case Incident.IncidentStatus.PENDING_IMAGE:
                Log.i(TAG, "Queueing media upload of incident #" + incident.id + "...");
                storeIncident(incident);
                for (Media media : incident.media) {
                    uploadMedia(incident, media);
                }
                break;
        }
    }

    public static void storeIncident(Incident incident) {
        sIncidents.put(incident.id, incident);
    }

    public static Incident getIncidentById(int id) {
        return sIncidents.get((long) id);
    }

    public static void uploadMedia(Incident incident, Media media) {
        getMediaQueue().add(new MediaUploadTask(incident, media));
    }

    /**
     * Drops a resolved incident and its local draft, so the server's copy is the one shown.
     */
    public static void removeIncidentFromCache(Incident incident) {
        sIncidents.remove(incident.id);
        Draft draft = incident.getDraft();
        if (draft != null) {
            draft.remove();
        }
    }
}
