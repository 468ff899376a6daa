/*
 * Keeps the last resolved location text in static state that every caller shares. Once a context
 * is set, a background repeat runs a LocationTask with the tracker's latitude and longitude every
 * 30 minutes. A reader that finds the text empty triggers an extra run, limited to one every two
 * minutes. Results come back through setLocation, which also updates the last TextView passed to
 * getLocation.
 */
package co.quarevio.imc.location;

import android.content.Context;
import android.os.Handler;
import android.widget.TextView;

import co.quarevio.imc.background_services.BackgroundService;

public class Location extends BackgroundService {

	final private static int REPEAT_INTERVAL = 30;
	private static LocationTracker locationTracker;
	private static Context sContext;
	private static String sLocation = "";
	private static TextView textView;
	private static boolean stopRecalculate = false;

	public static LocationTracker getTracker() {
		if (locationTracker == null) {
			locationTracker = new LocationTracker(sContext);
		}
		return locationTracker;
	}

	public static void setContext(Context ctx) {
		sContext = ctx;
	}

	@Override
	protected long getRepeatDelay() {
		// Thirty minutes: 1000 × 60 × 30 = 1,800,000 ms.
		return 1000L * 60L * REPEAT_INTERVAL;
	}

	@Override
	protected void run(boolean isDelayedRunning) {
		if (sContext != null) {
			executeIt();
		}
	}

	private static void executeIt() {
		LocationTask task = new LocationTask(sContext,
				getTracker().getLatitude(), getTracker().getLongitude());
		task.execute();
	}

	public static String getLocation() {
		if ("".equals(sLocation)) {
			recalculate();
		}
		return sLocation;
	}

	public static String getLocation(TextView tv) {
		textView = tv;
		if ("".equals(sLocation)) {
			recalculate();
		}
		return sLocation;
	}

	public static void recalculate() {

		// Allow at most one recalculation every two minutes
		if (!stopRecalculate) {
			stopRecalculate = true;
			// new Handler() binds to the calling thread's Looper, so recalculate must be called
			// from a thread that has one.
			Handler handler = new Handler();

			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					stopRecalculate = false;
				}

			}, 2 * 60 * 1000);
			executeIt();

		}
	}

	public static void setLocation(String location) {
		// The view is only updated with a non-empty value. sLocation is set regardless, even to
		// null.
		if (textView != null && location != null && !"".equals(location)) {
			textView.setText(location);
		}
		sLocation = location;
	}

}
