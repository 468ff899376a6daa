/*
 * Server response to an incident submission, returning the new incident id as a string.
 */
package co.quarevio.imc.client.response;

import co.quarevio.imc.client.Response;

import com.google.gson.annotations.SerializedName;

public class SubmitIncidentResponse extends Response {
    public Data data;

    public static class Data{
        @SerializedName("incidentId")
        public String incidentId;
    }
}
