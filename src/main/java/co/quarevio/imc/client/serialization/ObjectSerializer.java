/*
 * Turns an object into JSON on a background thread with the shared Gson. It then hands either the
 * source object with its JSON, or the caught error, to a listener on the main thread.
 */
package co.quarevio.imc.client.serialization;

import android.os.AsyncTask;
import android.util.Log;

import com.google.gson.JsonIOException;

public class ObjectSerializer<T> extends AsyncTask<T, Void, String> {
    private static final String TAG = "ObjectParser";

    final Class<T> clazz;
    Exception e;
    SerializerListener<T> listener;
    /**
     * Kept so onPostExecute can return the original object alongside its JSON.
     */
    T sourceObj;

    public ObjectSerializer(Class<T> clazz){
        this.clazz = clazz;
    }

    public ObjectSerializer<T> setListener(SerializerListener<T> listener){
        this.listener = listener;
        return this;
    }

    private void handleException(Exception e1){
        Log.e(TAG, "Error serializating JSON!", e1);
        e = e1;
    }

    @Override
    protected String doInBackground(T... params) {
        String result = null;
        try {
            sourceObj = params[0];
            // Writes using the declared class rather than the runtime class, so fields that only a
            // subclass has are left out.
            result = GsonConverter.get().toJson(sourceObj, clazz);
        } catch (JsonIOException jioe) {
            handleException(jioe);
        } catch (IllegalArgumentException iae) {
            handleException(iae);
        }
        return result;
    }

    @Override
    protected void onPostExecute(String serializedContent) {
        // The error field decides the outcome; with no listener, both the JSON and any error are
        // dropped.
        if(listener != null)
            if(e != null)
                listener.onException(e);
            else
                listener.onSerialized(sourceObj, serializedContent);
    }
}
