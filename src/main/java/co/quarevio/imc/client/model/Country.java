/*
 * Country keyed by string id and registered in a static map after Gson deserialization and on Java
 * deserialization, so fromId can look it up. A later instance with the same id replaces the
 * earlier entry.
 */
package co.quarevio.imc.client.model;

import co.quarevio.imc.client.serialization.CreationCallback;

import com.github.julman99.gsonfire.annotations.PostDeserialize;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class Country implements Serializable, CreationCallback<Country> {
    private static Map<String, Country> sCountries = new HashMap<>();
    public String id;
    public String title;
    @SerializedName("arrayOfCities")
    public ArrayList<City> cities;

    public String toString() {
        return title;
    }

    /**
     * Returns null for an id never registered.
     */
    public static Country fromId(String id) {
        return sCountries.get(id);
    }

    @PostDeserialize
    public void onCreated() {
        sCountries.put(id, this);
    }

    @Override
    public Object readResolve() {
        sCountries.put(id, this);
        return this;
    }
}
