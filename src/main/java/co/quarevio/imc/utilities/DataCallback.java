/*
 * Receives a single result of type T once it has been obtained.
 */
package co.quarevio.imc.utilities;

public interface DataCallback<T> {
    void onDataObtained(T data);
}
