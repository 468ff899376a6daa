/*
 * Writes a City as a JSON object with name and id, and reads one back by looking the id up with
 * City.fromId.
 */
package co.quarevio.imc.client.converters;

import co.quarevio.imc.client.model.City;

import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

public class CityConverter implements JsonConverter<City, JsonObject>{

    public static final String TITLE_KEY = "name";
    public static final String ID_KEY = "id";

    @Override
    public City deserialize(JsonObject cityObj) throws JsonParseException {
        // A missing name or id key makes get return null and the read throw NullPointerException.
        String title = cityObj.get(TITLE_KEY).getAsString();
        long id = cityObj.get(ID_KEY).getAsLong();
        return City.fromId(id);
    }

    @Override
    public JsonObject serialize(City data) {
        JsonObject cityObj = new JsonObject();
        cityObj.addProperty(TITLE_KEY, data.title);
        cityObj.addProperty(ID_KEY, data.id);
        return cityObj;
    }

}
