/*
 * Converts between Date and a JSON string using the pattern each subclass returns from getFormat.
 */
package co.quarevio.imc.client.converters;

import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

abstract class DateTimeConverter implements JsonConverter<Date, JsonPrimitive> {

    abstract String getFormat();

    @Override
    public Date deserialize(JsonPrimitive dateJson) throws JsonParseException {
        // A fresh SimpleDateFormat each call avoids sharing that non-thread-safe class; it uses
        // the default locale and time zone.
        DateFormat format = new SimpleDateFormat(getFormat());
        try {
            return format.parse(dateJson.getAsString());
        } catch (ParseException parsingException) {
            // Text not matching the pattern, e.g. "10:30" for the date format, becomes
            // JsonParseException.
            throw new JsonParseException(parsingException);
        }
    }

    @Override
    public JsonPrimitive serialize(Date data) {
        DateFormat format = new SimpleDateFormat(getFormat());
        return new JsonPrimitive(format.format(data));
    }
}
