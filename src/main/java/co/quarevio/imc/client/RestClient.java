package co.quarevio.imc.client;

import android.content.Context;
import android.text.TextUtils;

import co.quarevio.imc.App;
import co.quarevio.imc.client.model.Media;
import co.quarevio.imc.client.response_handler.PingResponseHandler;
import co.quarevio.imc.utilities.Utilities;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;

import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;

/**
 * Static facade over one shared AsyncHttpClient. Every call needs initWithContext first, and every
 * call except login also needs an existing App.Session.
 */
public class RestClient {

    public static final String DEV_URL = "https://api.example/";
    public static final String DEV_BASE_URL = DEV_URL;


    private static AsyncHttpClient sHttpClient = new AsyncHttpClient();
    private static Context sContext;
    public static Gson sGson = new Gson();


    /**
     * Only the first non-null context is kept; later calls leave it unchanged.
     */
    public static void initWithContext(Context context) {
        if (sContext == null) {
            sContext = context;
        }
    }

    /**
     * Unchecked IllegalStateException when no non-null context has been set.
     */
    private static void ensureInitializedState() {
        if (sContext == null) {
            throw new IllegalStateException("Trying to make api call without initializing rest client!");
        }
    }

    /**
     * Checked counterpart, so callers must handle a missing session explicitly.
     */
    private static void ensureAuthorizedState() throws UnauthorizedServiceCallException {
        if (!App.Session.exists()) {
            throw new UnauthorizedServiceCallException("Calling online services without prior authorization is not allowed!");
        }
    }

    /**
     * Returns the caller's headers followed by imc_token and imc_username from the session. Null
     * or empty input gives only the session headers. With no session, the caller's headers come
     * back unchanged.
     */
    static Header[] getDecoratedHeaders(final Header[] headers) {
        ArrayList<Header> headerList = new ArrayList<Header>() {
            {
                // Instance initializer of the anonymous list subclass. Caller headers are copied
                // first, so session headers always come after them.
                if (headers != null && headers.length > 0)
                    addAll(Arrays.asList(headers));
            }
        };

        String token;
        String username;
        if (!App.Session.exists()) {
            return Utilities.spreadList(headerList, Header.class);
        } else {
            token = App.Session.getApiToken();
            username = App.Session.getUsername();
        }

        // Null or empty values are left out rather than sent as blank headers.
        if (!TextUtils.isEmpty(token)) {
            headerList.add(new BasicHeader("imc_token", token));
        }
        if (!TextUtils.isEmpty(username)) {
            headerList.add(new BasicHeader("imc_username", username));
        }
        return Utilities.spreadList(headerList, Header.class);
    }

    static Header[] getDecoratedHeaders() {
        return getDecoratedHeaders(null);
    }

    static RequestHandle postObject(String url, Object object, AsyncHttpResponseHandler responseHandler)
            throws UnsupportedEncodingException {

        // The object is serialized with the shared Gson and sent as a UTF-8 application/json body.
        StringEntity payload = new StringEntity(sGson.toJson(object), "UTF-8");
        return sHttpClient.post(sContext, url, getDecoratedHeaders(), payload, "application/json", responseHandler);
    }

    static RequestHandle postParams(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
        // Unlike postObject, the body is built from RequestParams and no content type is passed.
        return sHttpClient.post(sContext, url, getDecoratedHeaders(), params, null, responseHandler);
    }

    static RequestHandle getObject(String url, AsyncHttpResponseHandler responseHandler) {
        return sHttpClient.get(sContext, url, getDecoratedHeaders(), null, responseHandler);
    }

    /**
     * Both getters return the imc.url setting, DEV_URL by default. Endpoint paths below are
     * appended to getUrl(), which ends with a slash.
     */
    public static String getBaseUrl() {
        return System.getProperty("imc.url", DEV_BASE_URL);
    }

    public static String getUrl() {
        return System.getProperty("imc.url", DEV_URL);
    }

    /**
     * Pings remote server to check if it is up
     *
     * @param responseHandler listens to http response and triggers corresponding callback
     * @return pining {@link com.loopj.android.http.RequestHandle} being executed
     */
    public static RequestHandle pingServer(AsyncHttpResponseHandler responseHandler) throws
            UnauthorizedServiceCallException {
        // Initialization is checked before authorization, so an uninitialized client fails with
        // the unchecked exception even when there is no session.
        ensureInitializedState();
        ensureAuthorizedState();
        return getObject(getUrl() + "get-status", responseHandler);
    }

    /**
     * Callback form of pingServer. A missing session is reported through isOffline instead of
     * being thrown.
     */
    public static void pingServer(final ServerCallback callback) {
        try {
            pingServer(new PingResponseHandler() {
                public void onSuccess() {
                    callback.isOnline();
                }

                public void onFailure(String responseString, Throwable error) {
                    callback.isOffline(error.getMessage());
                }
            });
        } catch (UnauthorizedServiceCallException e) {
            callback.isOffline(e.getMessage());
        }
    }

    public static class Countries {

        /**
         * Collects all countries available to the user
         *
         * @param responseHandler listens to http response and triggers corresponding callback
         * @return collecting {@link com.loopj.android.http.RequestHandle} being executed
         */
        public static RequestHandle collect(AsyncHttpResponseHandler responseHandler) throws
                UnauthorizedServiceCallException {
            ensureInitializedState();
            ensureAuthorizedState();
            return getObject(getUrl() + "get-locations", responseHandler);
        }

    }

    public static class Questions {

        /**
         * Collects all questions for incident reporting form
         *
         * @param responseHandler listens to http response and triggers corresponding callback
         * @return collecting {@link com.loopj.android.http.RequestHandle} being executed
         */
        public static RequestHandle collect(AsyncHttpResponseHandler responseHandler) throws
                UnauthorizedServiceCallException {
            ensureInitializedState();
            ensureAuthorizedState();
            return getObject(getUrl() + "get-question-format", responseHandler);
        }

    }

    public static class Incidents {

        /**
         * Collects all incident reports available to the user
         *
         * @param responseHandler listens to http response and triggers corresponding callback
         * @return collecting {@link com.loopj.android.http.RequestHandle} being executed
         */
        public static RequestHandle collect(AsyncHttpResponseHandler responseHandler) throws
                UnauthorizedServiceCallException {
            ensureInitializedState();
            ensureAuthorizedState();
            return getObject(getUrl() + "get-my-incidents", responseHandler);
        }

        /**
         * Collects all incident reports available to the user since given timestamp
         *
         * @param responseHandler listens to http response and triggers corresponding callback
         * @param timeStamp       last known reported incident item timestamp
         * @return collecting {@link com.loopj.android.http.RequestHandle} being executed
         */
        public static RequestHandle collectWithTimestamp(AsyncHttpResponseHandler responseHandler,
                                                         final String timeStamp) throws
                UnauthorizedServiceCallException {
            ensureInitializedState();
            ensureAuthorizedState();
            // Double-brace initialization: an anonymous RequestParams subclass adds the field
            // during construction, capturing the final parameter.
            RequestParams params = new RequestParams() {{
                add("lastItemTimeStamp", timeStamp);
            }};
            // Same endpoint as collect, but sent as a POST carrying a filter field instead of a
            // GET.
            return postParams(getUrl() + "get-my-incidents", params, responseHandler);
        }

        /**
         * Collects all incident reports available to the user since the one with given id
         *
         * @param responseHandler listens to http response and triggers corresponding callback
         * @param lastId          id of last known reported incident item
         * @return collecting {@link com.loopj.android.http.RequestHandle} being executed
         */
        public static RequestHandle collectWithLastId(AsyncHttpResponseHandler responseHandler,
                                                      final String lastId) throws
                UnauthorizedServiceCallException {
            ensureInitializedState();
            ensureAuthorizedState();
            RequestParams params = new RequestParams() {{
                add("last_incident_id", lastId);
            }};
            return postParams(getUrl() + "get-my-incidents", params, responseHandler);
        }

        /**
         * Submits incident report
         *
         * @param incidentContent JSON string representation of the incident
         * @param responseHandler listens to http response and triggers corresponding callback
         * @return submitting {@link com.loopj.android.http.RequestHandle} being executed
         */
        public static RequestHandle submit(String incidentContent,
                                               AsyncHttpResponseHandler responseHandler) throws
                UnauthorizedServiceCallException, UnsupportedEncodingException {
            ensureInitializedState();
            ensureAuthorizedState();
            // The incident JSON travels as a form field named incidentJSON, not as a JSON request
            // body.
            return postParams(getUrl() + "add-incident",
                    new RequestParams("incidentJSON", incidentContent), responseHandler);
        }

        /**
         * Submits incident media data
         *
         * @param incidentId      remote id of target incident for provided media
         * @param media           binary information for media
         * @param responseHandler listens to http response and triggers corresponding callback
         * @return submitting {@link com.loopj.android.http.RequestHandle} being executed
         */
        public static RequestHandle addMedia(final String incidentId, final Media media,
                                             AsyncHttpResponseHandler responseHandler) throws
                UnauthorizedServiceCallException, FileNotFoundException {
            ensureInitializedState();
            ensureAuthorizedState();
            RequestParams params = new RequestParams() {{
                add("incidentId", incidentId);
                add("title", media.getMediaText());
                add("type", String.valueOf(media.getMediaType()));
            }};
            // The stream is attached as a file part under media, named by
            // media.getFileName(incidentId), alongside the text fields added above.
            params.put("media", media.getBinaryStream(), media.getFileName(incidentId));
            return postParams(getUrl() + "upload-image", params, responseHandler);
        }

    }

    public static class User {

        /**
         * Logs user on remote system
         *
         * @param username        user's login name
         * @param password        user's password
         * @param responseHandler listens to http response and triggers corresponding callback
         * @return login {@link com.loopj.android.http.RequestHandle} being executed
         */
        public static RequestHandle login(String username, String password,
                                          AsyncHttpResponseHandler responseHandler) throws
                UnsupportedEncodingException {
            // Only initialization is checked here; no existing session is required.
            ensureInitializedState();
            return postParams(getUrl() + "login", new RequestParams("username", username, "password", password),
                    responseHandler);
        }

    }

    /**
     * Result of the callback form of pingServer. isOffline carries the error or authorization
     * message.
     */
    public interface ServerCallback {
        public void isOnline();

        public void isOffline(String message);
    }

}
