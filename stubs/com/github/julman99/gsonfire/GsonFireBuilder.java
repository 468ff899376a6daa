/*
 * Stand-in for gson-fire's builder, whose package is not served here. For each class given to
 * enableHooks, the Gson it builds calls the methods annotated @PreSerialize before writing an
 * object and those annotated @PostDeserialize after reading one.
 */
package com.github.julman99.gsonfire;

import com.github.julman99.gsonfire.annotations.PostDeserialize;
import com.github.julman99.gsonfire.annotations.PreSerialize;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Set;

public class GsonFireBuilder {

    private final Set<Class<?>> mHookedClasses = new HashSet<Class<?>>();

    public GsonFireBuilder enableHooks(Class<?> clazz) {
        mHookedClasses.add(clazz);
        return this;
    }

    public GsonBuilder createGsonBuilder() {
        return new GsonBuilder().registerTypeAdapterFactory(new TypeAdapterFactory() {
            @Override
            public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
                if (!mHookedClasses.contains(type.getRawType())) {
                    return null;
                }
                final TypeAdapter<T> delegate = gson.getDelegateAdapter(this, type);
                return new TypeAdapter<T>() {
                    @Override
                    public void write(JsonWriter out, T value) throws IOException {
                        if (value != null) {
                            callHooks(value, PreSerialize.class);
                        }
                        delegate.write(out, value);
                    }

                    @Override
                    public T read(JsonReader in) throws IOException {
                        T value = delegate.read(in);
                        if (value != null) {
                            callHooks(value, PostDeserialize.class);
                        }
                        return value;
                    }
                };
            }
        });
    }

    private static void callHooks(Object target, Class<? extends Annotation> annotation) {
        for (Method method : target.getClass().getMethods()) {
            if (method.isAnnotationPresent(annotation)) {
                try {
                    method.invoke(target);
                } catch (Exception e) {
                    throw new JsonParseException("Hook " + method.getName() + " failed", e);
                }
            }
        }
    }
}
