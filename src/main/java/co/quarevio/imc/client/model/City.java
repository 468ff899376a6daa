/*
 * City record keyed by numeric id and registered in a static map when Gson deserialization
 * finishes or Java deserialization resolves, so fromId can find it later. A later instance with
 * the same id replaces the earlier one.
 */
package co.quarevio.imc.client.model;

import co.quarevio.imc.client.serialization.CreationCallback;

import com.github.julman99.gsonfire.annotations.PostDeserialize;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class City implements Serializable, CreationCallback<City> {
    private static Map<Long, City> sCities = new HashMap<>();
    public long id;
    public String title;
    @SerializedName("countryIndex")
    public long countryId;
    @SerializedName("lat")
    public double latitude;
    @SerializedName("log")
    public double longitude;

    public String toString() {
        return title;
    }

    public LatLng getCoordinates() {
        return new LatLng(latitude, longitude);
    }

    @Override
    @PostDeserialize
    public void onCreated() {
        sCities.put(id, this);
    }

    @Override
    public Object readResolve() {
        sCities.put(id, this);
        return this;
    }

    /**
     * Returns null for an id never registered.
     */
    public static City fromId(long id) {
        return sCities.get(id);
    }
    
    /**
     * Builds an unregistered anonymous subclass with only a title set; its id stays 0.
     */
    public static City suggest(final String cityName) {
        return new City() {
            {
                this.title = cityName;
            }
        };
    }
}
