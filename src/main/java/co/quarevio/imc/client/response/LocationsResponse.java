/*
 * Server response holding a date and the country list, read from the JSON key arrayOfCountries.
 */
package co.quarevio.imc.client.response;

import co.quarevio.imc.client.Response;
import co.quarevio.imc.client.model.Country;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Date;

public class LocationsResponse extends Response {
    public Data data;

    public static class Data {
        public Date date;

        @SerializedName("arrayOfCountries")
        public ArrayList<Country> countries;
    }
}
