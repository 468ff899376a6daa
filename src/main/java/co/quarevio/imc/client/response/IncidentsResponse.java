/*
 * Server response holding a timestamp and a list of incidents. getAllIncidents filters out
 * incidents that IncidentCache already holds.
 */
package co.quarevio.imc.client.response;

import co.quarevio.imc.IncidentCache;
import co.quarevio.imc.client.Response;
import co.quarevio.imc.client.model.Incident;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Date;

public class IncidentsResponse extends Response {

    @SerializedName("data")
    public Data data;

    @SerializedName("time")
    public Date time;

    public static class Data{
        @SerializedName("date")
        public Date date;

        @SerializedName("arrayOfIncidents")
        public ArrayList<Incident> incidents;
    }

    public ArrayList<Incident> getAllIncidents(){
        ArrayList<Incident> result = new ArrayList<Incident>();
        // Throws NullPointerException if data or its incident list is absent.
        for (Incident i : data.incidents) {
            // The cache lookup takes an int, so the id is narrowed with a cast first. Only
            // incidents absent from the cache are returned, so an empty list means all are cached.
            Incident cachedIncident = IncidentCache.getIncidentById((int) i.id);
            if(cachedIncident == null)
                result.add(i);
        }
        return result;
    }
}
