/*
 * ObjectParser calls exactly one of these, on the main thread.
 */
package co.quarevio.imc.client.serialization;

public interface ParserListener<T> {
    public void onParsed(T result);
    public void onException(Exception e);
}
