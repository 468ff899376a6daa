/*
 * Wraps an optional Runnable, running it only if it is non-null, next to a ready flag that starts
 * false and can only be set true.
 */
package co.quarevio.imc.widget;

class OnShowedCallback implements Runnable {

  private Runnable mCallback;
  private boolean mReady;

  OnShowedCallback(final Runnable callback) {
    mReady = false;
    mCallback = callback;
  }

  @Override
  public void run() {
    if (mCallback != null) {
      mCallback.run();
    }
  }

  public boolean isReady() {
    return mReady;
  }

  public void markAsReady() {
    this.mReady = true;
  }
}
