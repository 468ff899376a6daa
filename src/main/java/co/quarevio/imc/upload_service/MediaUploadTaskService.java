package co.quarevio.imc.upload_service;

import co.quarevio.imc.IncidentCache;

/**
 * Runs the tasks of the media upload queue, as IncidentUploadTaskService does for reports.
 */
public class MediaUploadTaskService extends IncidentUploadTaskService {

    @Override
    protected UploadTaskQueue getQueue() {
        return IncidentCache.getMediaQueue();
    }
}
