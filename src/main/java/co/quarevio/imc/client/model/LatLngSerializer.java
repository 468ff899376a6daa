/*
 * Writes a LatLng as two raw doubles, latitude then longitude, and reads them back in that same
 * order; changing the order on either side alone would swap the coordinates.
 */
package co.quarevio.imc.client.model;

import com.google.android.gms.maps.model.LatLng;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

class LatLngSerializer implements AnswerSerializer<LatLng> {
    public LatLng readAnswerData(ObjectInputStream in) throws IOException, ClassNotFoundException {
        double lat = in.readDouble();
        double lng = in.readDouble();
        return new LatLng(lat, lng);
    }
    public void writeAnswerData(LatLng obj, ObjectOutputStream out) throws IOException {
        out.writeDouble(obj.latitude);
        out.writeDouble(obj.longitude);
    }
}
