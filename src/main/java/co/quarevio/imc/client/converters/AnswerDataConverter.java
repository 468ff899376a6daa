/*
 * Converts a question's answer between its Java value and JSON, choosing the form by the
 * QuestionType given at construction. Plain kinds map straight to JSON primitives, while dates,
 * times, map locations, countries and cities go to their own converters, created fresh for each
 * call. The two methods mirror each other per question type, such as a JSON boolean for a checkbox
 * or a yyyy-MM-dd string for a date. A null question type makes both return null.
 */
package co.quarevio.imc.client.converters;

import android.text.TextUtils;

import co.quarevio.imc.client.model.City;
import co.quarevio.imc.client.model.Country;
import co.quarevio.imc.client.model.IncidentType;
import co.quarevio.imc.client.model.QuestionType;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.internal.LazilyParsedNumber;

import java.util.Date;

public class AnswerDataConverter implements JsonConverter<Object, JsonElement> {

    final QuestionType questionType;

    public AnswerDataConverter(QuestionType questionType) {
        this.questionType = questionType;
    }

    @Override
    public Object deserialize(JsonElement element) throws JsonParseException {
        // Stays null for JSON null, a null question type, or a question type with no case below.
        Object answer = null;
        if (!element.isJsonNull() && questionType != null) {
            try {
                // MAP and CITY need a JSON object and the other kinds a primitive; a mismatched
                // shape throws, and the catch below wraps it.
                switch (questionType) {
                    case CHECKBOX:
                        // A JSON boolean, as serialize writes it, is taken as it is. An empty string
                        // is false. Otherwise the value must read as an int, with nonzero meaning
                        // true: "0" is false, "1" or 1 is true. A non-numeric string throws here.
                        answer = element.getAsJsonPrimitive().isBoolean() ? element.getAsBoolean()
                                : !TextUtils.isEmpty(element.getAsString()) && (element.getAsInt() != 0);
                        break;
                    case NUMBER:
                        // LazilyParsedNumber keeps the text, e.g. "12.50", and parses it only when
                        // a numeric value is read, so bad digits surface later, outside this try.
                        answer = new LazilyParsedNumber(element.getAsString());
                        break;
                    case TEXT:
                        answer = element.getAsString();
                        break;
                    case TEXT_AREA:
                        answer = element.getAsString();
                        break;
                    case DATE:
                        answer = (new DateConverter()).deserialize(element.getAsJsonPrimitive());
                        break;
                    case TIME:
                        answer = (new TimeConverter()).deserialize(element.getAsJsonPrimitive());
                        break;
                    case MAP:
                        answer = (new LocationConverter()).deserialize(element.getAsJsonObject());
                        break;
                    case INCIDENT_TYPE:
                        answer = IncidentType.fromId(element.getAsString());
                        break;
                    case COUNTRY:
                        answer = (new CountryConverter()).deserialize(element.getAsJsonPrimitive());
                        break;
                    case CITY:
                        answer = (new CityConverter()).deserialize(element.getAsJsonObject());
                        break;
                }
            } catch (Exception parsingException) {
                // Every failure, such as NumberFormatException from a non-numeric checkbox value
                // or IllegalStateException from a wrong JSON shape, is rethrown as
                // JsonParseException.
                throw new JsonParseException(parsingException);
            }
        }
        return answer;
    }

    @Override
    public JsonElement serialize(Object data) {
        // Null data or a null question type gives a null JsonElement rather than JsonNull.
        JsonElement answer = null;
        if (data != null && questionType != null) {
            // data must be the class matching the question type, e.g. Boolean for CHECKBOX or
            // LatLng for MAP; a mismatch throws ClassCastException, which here is not wrapped.
            switch (questionType) {
                case CHECKBOX:
                    answer = new JsonPrimitive((Boolean) data);
                    break;
                case NUMBER:
                    answer = new JsonPrimitive((Number) data);
                    break;
                case TEXT:
                    answer = new JsonPrimitive((String) data);
                    break;
                case TEXT_AREA:
                    answer = new JsonPrimitive((String) data);
                    break;
                case DATE:
                    answer = (new DateConverter()).serialize((Date) data);
                    break;
                case TIME:
                    answer = (new TimeConverter()).serialize((Date) data);
                    break;
                case MAP:
                    answer = (new LocationConverter()).serialize((LatLng) data);
                    break;
                case INCIDENT_TYPE:
                    // Only the id is written, which deserialize reads back as a string for
                    // IncidentType.fromId.
                    answer = new JsonPrimitive(((IncidentType) data).getId());
                    break;
                case COUNTRY:
                    answer = (new CountryConverter()).serialize((Country) data);
                    break;
                case CITY:
                    answer = (new CityConverter()).serialize((City) data);
                    break;
            }
        }
        return answer;
    }

}
