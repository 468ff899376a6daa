/*
 * Serves as Gson's exclusion and naming strategy: only fields that carry @SerializeTo are read or
 * written, and they use the annotation's name.
 */
package co.quarevio.imc.client.serialization.model;

import android.text.TextUtils;

import co.quarevio.imc.client.serialization.SerializeTo;
import co.quarevio.imc.widget.MyIncidentView;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.FieldNamingStrategy;

import java.lang.reflect.Field;

public class IncidentSerializationStrategy implements ExclusionStrategy, FieldNamingStrategy {

	@Override
	public boolean shouldSkipField(FieldAttributes attrs) {
		// A field named myIncidentView is dropped even when it is annotated, and shouldSkipClass
		// also drops any MyIncidentView value.
		return (attrs.getAnnotation(SerializeTo.class) == null || attrs.getName()
				.equals("myIncidentView"));
	}

	@Override
	public boolean shouldSkipClass(Class<?> clazz) {
		return clazz.equals(MyIncidentView.class);
	}

	@Override
	public String translateName(Field field) {
		SerializeTo serializeToAnnotation = field.getAnnotation(SerializeTo.class);
		// An empty annotation value falls back to the Java field name.
		if (serializeToAnnotation != null && (!TextUtils.isEmpty(serializeToAnnotation.value()))) {
			return serializeToAnnotation.value();
		}
		return field.getName();
	}

}
