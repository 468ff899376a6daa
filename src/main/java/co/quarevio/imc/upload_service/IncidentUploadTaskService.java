package co.quarevio.imc.upload_service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import co.quarevio.imc.IncidentCache;

/**
 * Runs the tasks of the incident upload queue one at a time. A task that succeeds is removed and
 * the next one starts; after a failure the task stays queued and the service stops.
 */
public class IncidentUploadTaskService extends Service implements UploadCallback {

    private static final String TAG = "UploadTaskService";

    private boolean mRunning = false;

    protected UploadTaskQueue getQueue() {
        return IncidentCache.getIncidentQueue();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        executeNext();
        return START_STICKY;
    }

    private void executeNext() {
        if (mRunning) {
            return;
        }
        UploadTask task = getQueue().peek();
        if (task == null) {
            Log.i(TAG, "Upload queue is empty, stopping " + getClass().getSimpleName() + ".");
            stopSelf();
            return;
        }
        mRunning = true;
        task.execute(this);
    }

    @Override
    public void onSuccess() {
        mRunning = false;
        getQueue().remove();
        executeNext();
    }

    @Override
    public void onFailure() {
        mRunning = false;
        Log.e(TAG, "Upload failed, " + getClass().getSimpleName() + " stops until started again.");
        stopSelf();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
