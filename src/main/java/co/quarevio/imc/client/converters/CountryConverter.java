/*
 * Represents a Country in JSON by its id alone, resolved back through Country.fromId.
 */
package co.quarevio.imc.client.converters;

import co.quarevio.imc.client.model.Country;

import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;

public class CountryConverter implements JsonConverter<Country, JsonPrimitive> {

    @Override
    public Country deserialize(JsonPrimitive countryStr) throws JsonParseException {
        // A numeric JSON primitive is read as its text, e.g. 5 becomes "5".
        String countryId = countryStr.getAsString();
        return Country.fromId(countryId);
    }

    @Override
    public JsonPrimitive serialize(Country data) {
        return new JsonPrimitive(data.id);
    }

}
