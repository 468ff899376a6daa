package co.quarevio.imc.utilities;

/**
 *
 * Callback interface with error handling.
 *
 * @param <T> type of returned data
 */
public interface DataCallbackEx<T> extends DataCallback<T> {
    /**
     * Thrown when an error occurs during data retrieving.
     * @param e exception that has been thrown
     */
    void onErrorThrown(Throwable e);
}
