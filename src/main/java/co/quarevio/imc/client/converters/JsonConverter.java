/*
 * Two-way mapping between a model type T and its JSON form U.
 */
package co.quarevio.imc.client.converters;

import com.google.gson.JsonParseException;

public interface JsonConverter<T, U> {
    public T deserialize(U serializedData) throws JsonParseException;
    public U serialize(T data);
}
