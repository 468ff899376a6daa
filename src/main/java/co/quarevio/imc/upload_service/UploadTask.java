/*
 * Base type of queued uploads: the queue uses getId to drop duplicates and getType to choose a
 * service.
 */
package co.quarevio.imc.upload_service;

import com.squareup.tape.Task;

public abstract class UploadTask implements Task<UploadCallback> {

    public enum UploadTaskType {
        MEDIA,
        INCIDENT
    }

    abstract public String getId();

    abstract public UploadTaskType getType();

}
