/*
 * Latitude and longitude pair named "lat" and "log" under both serialization annotations, so each
 * serializer uses the same keys.
 */
package co.quarevio.imc.client.model;

import co.quarevio.imc.client.serialization.SerializeTo;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

class GpsLocation implements Serializable {
    @SerializeTo("lat")
    @SerializedName("lat")
    public double latitude;
    @SerializeTo("log")
    @SerializedName("log")
    public double longitude;
}
