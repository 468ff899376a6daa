package co.quarevio.imc.client;

import co.quarevio.imc.client.serialization.ObjectParser;
import co.quarevio.imc.client.serialization.ParserListener;

import com.crashlytics.android.Crashlytics;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;

/*
    ___________________
    |  JSON Response  |       (1) Network notifies
    -->[JSON String ]--    
                            (2) JSON string is processed as an Object by ObjectParser
                            (3) Object notifies handler about successful conversion
    __________________
    |  JSON Object  |
*/
/**
 * Abstract implementation of response handler which converts HTTP response data to an instance
 * of {@link java.lang.Class} <code>clazz</code> at runtime and triggers one of the abstract
 * methods based on parsing result
 *
 * @param <T> final {@link java.lang.Class} of an object to be given as result
 */
public abstract class ObjectHttpResponseHandler<T> extends TextHttpResponseHandler {

    public static final String TAG = "ObjectHttpResponseHandler";
    /**
     * Target type handed to ObjectParser for every response.
     */
    final Class<T> clazz;

    public ObjectHttpResponseHandler(Class<T> clazz) {
        this.clazz = clazz;
    }

    @Override
    public void onProgress(int bytesWritten, int totalSize) {
        /* Ignoring */
    }

    @Override
    public void onSuccess(final int statusCode, final Header[] headers, final String responseString) {
        // The raw body is logged before parsing, with no exception attached.
        logToCrashlytics(responseString, null);
        // A new parser is created per response. Its outcome reaches subclasses through the
        // listener, so a parse error ends in onFailure(Throwable) even after an HTTP success.
        ObjectParser<T> parser = new ObjectParser<T>(clazz);
        parser.setListener(new ParserListener<T>() {
            @Override
            public void onParsed(T object) {
                ObjectHttpResponseHandler.this.onSuccess(statusCode, headers, object);
            }

            @Override
            public void onException(Exception exception) {
                ObjectHttpResponseHandler.this.onFailure(exception);
            }
        });
        parser.execute(responseString);
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        logToCrashlytics(responseString, throwable);
        // Forwards to the single-argument onFailure, so subclasses handle HTTP and parsing
        // failures in one place.
        onFailure(throwable);
    }

    /**
     * The response body is always logged; the throwable is recorded only when non-null.
     */
    private void logToCrashlytics(String responseString, Throwable throwable) {
        Crashlytics.log(responseString);
        if (throwable != null) {
            Crashlytics.logException(throwable);
        }
    }

    public abstract void onSuccess(final int statusCode, final Header[] headers, final T response);
    public abstract void onFailure(Throwable throwable);

}
