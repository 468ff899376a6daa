/*
 * Reads the device's last known position on each call, trying the GPS provider first and the
 * network provider when GPS has none. It asks the system only and registers for no updates.
 */
package co.quarevio.imc.location;

import android.content.Context;
import android.location.LocationManager;

/**
 * The device's last known position, from GPS or else the network. 0, 0 while none is known.
 */
public class LocationTracker {

    private final LocationManager mLocationManager;

    public LocationTracker(Context context) {
        mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    private android.location.Location getLastKnownLocation() {
        android.location.Location location = mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        if (location == null) {
            location = mLocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        }
        return location;
    }

    public double getLatitude() {
        android.location.Location location = getLastKnownLocation();
        // 0 stands for no known fix from either provider.
        return location == null ? 0 : location.getLatitude();
    }

    public double getLongitude() {
        // Queries the providers again, so latitude and longitude from two calls may come from
        // different fixes.
        android.location.Location location = getLastKnownLocation();
        return location == null ? 0 : location.getLongitude();
    }
}
