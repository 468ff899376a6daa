/*
 * ObjectSerializer calls exactly one of these, on the main thread.
 */
package co.quarevio.imc.client.serialization;

public interface SerializerListener<T> {
    public void onSerialized(T sourceObject, String result);
    public void onException(Exception e);
}
