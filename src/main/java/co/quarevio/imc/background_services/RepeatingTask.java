package co.quarevio.imc.background_services;

import android.os.Handler;

/**
 * Abstract implementation of {@link java.lang.Runnable} calling itself on an infinite loop
 * with given delay between iterations
 */
public abstract class RepeatingTask implements Runnable {

    private long mRepeatRate;
    private Handler mHandler;

    public RepeatingTask(Handler handler, long repeatRate) {
        mHandler = handler;
        mRepeatRate = repeatRate;
    }

    /**
     * Subclasses do their work and then call super.run(), which schedules the next iteration
     * mRepeatRate milliseconds later.
     */
    public void run() {
        mHandler.postDelayed(this, mRepeatRate);
    }

}
