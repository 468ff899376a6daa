/*
 * Waits for a set number of notifySync calls and then runs its observers on the main looper of the
 * given context. Each call counts one notification and records the error it carries, the latest
 * one winning; once the count reaches the target, the named observers and the one-shot pending
 * ones all run, and the pending set is emptied. recycle resets the count and the error for another
 * round while keeping the named observers.
 */
package co.quarevio.imc.utilities;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Counts down a fixed number of notifications and then tells its observers, on the main thread.
 * Named observers stay for every round until removed; those given to afterSynced run once.
 */
public class Synchronizer {

    private static final String TAG = "Synchronizer";

    private final int mCount;
    private int mNotifications;
    private Throwable mError;
    /**
     * Kept apart from mError because a failure can be reported with a null exception.
     */
    private boolean mHasError;
    private Handler mHandler;
    private final Map<String, SynchronizationObserver> mObservers = new LinkedHashMap<String, SynchronizationObserver>();
    private final Set<SynchronizationObserver> mPendingObservers = new LinkedHashSet<SynchronizationObserver>();

    public Synchronizer(Context context, int count) {
        mCount = count;
        recycle(context);
    }

    /**
     * Starts a new round; the observers stay registered.
     */
    public Synchronizer recycle(Context context) {
        // The handler is rebuilt from the given context each round and always targets its main
        // looper.
        mHandler = new Handler(context.getMainLooper());
        mNotifications = 0;
        mHasError = false;
        mError = null;
        return this;
    }

    public void notifySync() {
        notifySync(false, null);
    }

    public void notifySync(boolean hasException, Throwable exception) {
        if (hasException) {
            mHasError = true;
            mError = exception;
        }
        mNotifications++;
        // Because the check is >=, each notification past the target runs the named observers
        // again, e.g. with a count of 2 both the second and the third call notify them.
        if (isSynced()) {
            Log.i(TAG, "Synchronized " + (isSuccesful() ? "successfully." : "with error: " + mError));
            // Both sets are copied before the pending set is cleared, so an observer that calls
            // afterSynced while running is run at once instead of being dropped.
            ArrayList<SynchronizationObserver> observers = new ArrayList<SynchronizationObserver>(mObservers.values());
            observers.addAll(mPendingObservers);
            mPendingObservers.clear();
            for (SynchronizationObserver observer : observers) {
                runOnMainThread(observer);
            }
        }
    }

    public boolean isSynced() {
        return mNotifications >= mCount;
    }

    public boolean isSuccesful() {
        return isSynced() && !mHasError;
    }

    public Throwable getError() {
        return mError;
    }

    public void addObserver(String name, SynchronizationObserver observer) {
        if (observer != null) {
            // A second observer under the same name replaces the first; null is ignored.
            mObservers.put(name, observer);
        }
    }

    public void removeAllObservers() {
        mObservers.clear();
        mPendingObservers.clear();
    }

    /**
     * Runs the observer at once when already synced, else once when the round completes.
     */
    public void afterSynced(SynchronizationObserver observer) {
        if (isSynced()) {
            runOnMainThread(observer);
        } else {
            // Pending observers form a set, so adding the same one twice runs it once.
            mPendingObservers.add(observer);
        }
    }

    private void runOnMainThread(final SynchronizationObserver observer) {
        // On the main thread the observer runs directly, before notifySync or afterSynced returns;
        // from other threads it is posted.
        if (Looper.myLooper() == mHandler.getLooper()) {
            observer.onSynced(this);
        } else {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    observer.onSynced(Synchronizer.this);
                }
            });
        }
    }
}
