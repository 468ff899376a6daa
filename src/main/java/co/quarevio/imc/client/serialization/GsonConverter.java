/*
 * Builds the single Gson instance shared by every parser and serializer here. gsonfire hooks are
 * enabled for six model classes, so their @PostDeserialize methods run after parsing. Answer goes
 * through a custom converter, and the incident strategy both drops fields and names them, but its
 * exclusion applies only when writing. Dates use one fixed pattern in both directions.
 */
package co.quarevio.imc.client.serialization;

import android.widget.TextView;

import co.quarevio.imc.client.model.Answer;
import co.quarevio.imc.client.model.City;
import co.quarevio.imc.client.model.Country;
import co.quarevio.imc.client.model.Incident;
import co.quarevio.imc.client.model.Media;
import co.quarevio.imc.client.model.Question;
import co.quarevio.imc.client.model.QuestionsCategory;
import co.quarevio.imc.client.serialization.model.AnswerConverter;
import co.quarevio.imc.client.serialization.model.IncidentSerializationStrategy;

import com.github.julman99.gsonfire.GsonFireBuilder;
import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;

public class GsonConverter {
    /**
     * The pattern has no zone field, so dates are read and written in the device's default time
     * zone.
     */
    public static final String DATETIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

    private static final IncidentSerializationStrategy incidentSerializationStrategy = new IncidentSerializationStrategy();
    private static final ViewExclusionStrategy viewExclusionStrategy = new ViewExclusionStrategy();

    /**
     * Built once at class load. Gson instances are thread-safe, so the background parse and
     * serialize tasks can share this one.
     */
    private static final Gson sGson = new GsonFireBuilder()
            .enableHooks(Country.class)
            .enableHooks(City.class)
            .enableHooks(Question.class)
            .enableHooks(QuestionsCategory.class)
            .enableHooks(Incident.class)
            .enableHooks(Media.class)
            .createGsonBuilder()
            .registerTypeAdapter(Answer.class, new AnswerConverter())
            .addSerializationExclusionStrategy(incidentSerializationStrategy)
            .setFieldNamingStrategy(incidentSerializationStrategy)
            //skip view-related fields and TextView instances
            .setExclusionStrategies(viewExclusionStrategy)
            .setDateFormat(DATETIME_FORMAT)
            .create();

    /**
     * Registered through setExclusionStrategies, so it applies to both parsing and writing.
     */
    static class ViewExclusionStrategy implements ExclusionStrategy {
        @Override
        public boolean shouldSkipField(FieldAttributes fieldAttributes) {
            // Matches on the field name alone, so a field with one of these three names is skipped
            // in any class.
            return fieldAttributes.getName().equals("mPaint")
                    || fieldAttributes.getName().equals("mMinWidth")
                    || fieldAttributes.getName().equals("myIncidentView");
        }

        @Override
        public boolean shouldSkipClass(Class<?> aClass) {
            // Exact class match, so subclasses of TextView are not skipped by this check.
            return aClass.equals(TextView.class);
        }
    }

    public static Gson get(){
        return sGson;
    }
}
