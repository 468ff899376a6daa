/*
 * Formats a coordinate pair as "latitude, longitude", each with five decimal places.
 */
package co.quarevio.imc.utilities;

import com.google.android.gms.maps.model.LatLng;

public class LatLngs {
    public static String format(LatLng coordinates) {
        return String.format("%.5f", coordinates.latitude) + ", " + String.format("%.5f", coordinates.longitude);
    }
}
