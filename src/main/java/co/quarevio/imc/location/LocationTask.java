package co.quarevio.imc.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.util.List;

/**
 * Turns a position into the first address line the geocoder knows for it, and hands it to
 * Location; an empty string when none is found.
 */
public class LocationTask extends AsyncTask<Void, Void, String> {

    private static final String TAG = "LocationTask";

    private final Context mContext;
    private final double mLatitude;
    private final double mLongitude;

    public LocationTask(Context context, double latitude, double longitude) {
        mContext = context;
        mLatitude = latitude;
        mLongitude = longitude;
    }

    @Override
    protected String doInBackground(Void... params) {
        try {
            List<Address> addresses = new Geocoder(mContext).getFromLocation(mLatitude, mLongitude, 1);
            if (addresses != null && !addresses.isEmpty()) {
                return addresses.get(0).getAddressLine(0);
            }
        } catch (IOException e) {
            Log.e(TAG, "Error finding the address! (" + e + ")");
        }
        return "";
    }

    @Override
    protected void onPostExecute(String address) {
        Location.setLocation(address);
    }
}
