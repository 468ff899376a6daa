/*
 * Stores a LatLng as a JSON object with latitude under lat and longitude under log, both as
 * numbers.
 */
package co.quarevio.imc.client.converters;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

public class LocationConverter implements JsonConverter<LatLng, JsonObject>{

    public static final String LATITUDE_KEY = "lat";
    public static final String LONGITUDE_KEY = "log";

    @Override
    public LatLng deserialize(JsonObject locationObj) throws JsonParseException {
        // Both keys are required, since a missing one makes get return null and the read throw; a
        // numeric string such as "51.5" is also accepted by getAsDouble.
        double latitude = locationObj.get(LATITUDE_KEY).getAsDouble();
        double longitude = locationObj.get(LONGITUDE_KEY).getAsDouble();
        return new LatLng(latitude, longitude);
    }

    @Override
    public JsonObject serialize(LatLng data) {
        JsonObject locationObj = new JsonObject();
        locationObj.addProperty(LATITUDE_KEY, data.latitude);
        locationObj.addProperty(LONGITUDE_KEY, data.longitude);
        return locationObj;
    }

}
