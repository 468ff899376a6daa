/*
 * Receives an upload task's outcome, success or failure, with no details.
 */
package co.quarevio.imc.upload_service;

public interface UploadCallback {
    void onSuccess();

    void onFailure();
}
