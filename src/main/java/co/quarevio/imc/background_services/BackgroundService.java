package co.quarevio.imc.background_services;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

/**
 * Abstract implementation of background service performing the given task every certain delay
 */
public abstract class BackgroundService extends Service {

    private static final String TAG = "BackgroundService";

    private Handler handler = new Handler();
    private RepeatingTask repeatingTask;

    @Override
    public void onCreate() {
        Log.d(TAG, "(1) Service created");
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "(2) Service started");
        // The first run happens immediately with first set to true; every later one passes false.
        run(true);
        // The runnable is kept in a field so onDestroy can remove it. Each iteration calls
        // run(false), then super.run() reposts it after getRepeatDelay(). A later start replaces
        // the earlier runnable.
        handler.removeCallbacks(repeatingTask);
        handler.postDelayed(repeatingTask = new RepeatingTask(handler, getRepeatDelay()) {
            @Override
            public void run() {
                BackgroundService.this.run(false);
                super.run();
            }
        }, getRepeatDelay());
        // If the process is killed, the system does not recreate this service until another start
        // request arrives.
        return Service.START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // Pending iterations are dropped before the handler reference is cleared.
        handler.removeCallbacks(repeatingTask);
        handler = null;
        Log.d(TAG, "(0) Service destroyed");
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    protected abstract void run(boolean first);
    protected abstract long getRepeatDelay();

}
