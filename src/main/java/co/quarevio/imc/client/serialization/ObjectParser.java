/*
 * Parses a JSON string into the given class on a background thread with the shared Gson, then
 * reports the outcome on the main thread. doInBackground stores any caught parse error in a field.
 * onPostExecute reads that field to choose between onException and onParsed. The listener has to
 * be set before execute to receive anything.
 */
package co.quarevio.imc.client.serialization;

import android.os.AsyncTask;
import android.util.Log;

import com.google.gson.JsonIOException;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;

public class ObjectParser<T> extends AsyncTask<String, Void, T> {
    private static final String TAG = "ObjectParser";

    final Class<T> clazz;
    Exception e;
    ParserListener<T> listener;

    public ObjectParser(Class<T> clazz){
        this.clazz = clazz;
    }

    public ObjectParser<T> setListener(ParserListener<T> listener){
        this.listener = listener;
        return this;
    }

    private void handleException(Exception e1){
        Log.e(TAG, "Error deserializating JSON!", e1);
        e = e1;
    }

    @Override
    protected T doInBackground(String... params) {
        T result = null;
        try {
            String content = params[0];
            // Only the first argument is parsed. An empty argument array throws
            // ArrayIndexOutOfBoundsException, which none of these handlers catch.
            result = GsonConverter.get().fromJson(content, clazz);
        } catch (JsonSyntaxException jse) {
            handleException(jse);
        } catch (JsonIOException jioe) {
            handleException(jioe);
        } catch (JsonParseException jpe) {
            handleException(jpe);
        } catch (IllegalArgumentException iae) {
            handleException(iae);
        }
        return result;
    }

    @Override
    protected void onPostExecute(T parsedObject) {
        // With no listener, the result or error is dropped. A null input string parses to null
        // without error and reaches onParsed as null.
        if(listener != null)
            if(e != null)
                listener.onException(e);
            else
                listener.onParsed(parsedObject);
    }
}
