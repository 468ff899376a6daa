/*
 * Sets up the application once per process and gives static access to its context, preferences and
 * current screen. onCreate stores the instance in a static field, initialises the rest client and
 * location with this context, starts the Location service, prepares the drafts folder under the
 * app's files directory and loads any drafts found there. Every static helper here reaches the
 * context through that stored instance, so each one needs onCreate to have run first.
 * ApplicationStorage and Session read and write private shared preferences named "imc" and
 * "session", writing with commit so each write is finished when the call returns.
 */
package co.quarevio.imc;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import co.quarevio.imc.backgroundServices.ServiceManager;
import co.quarevio.imc.client.RestClient;
import co.quarevio.imc.client.serialization.model.Draft;
import co.quarevio.imc.location.Location;
import co.quarevio.imc.utilities.Synchronizer;

import java.io.File;
import java.io.IOException;

/**
 * Application entry point. Joins the rest client, the location service and the drafts storage at
 * start, and holds the session, the preferences and the activity currently shown.
 */
public class App extends Application {

    private static final String TAG = "App";
    private static final String PREFERENCES_NAME = "imc";

    private static App sInstance;
    /**
     * Holds the activity most recently resumed; screens clear it on pause only while it still
     * points at them.
     */
    private static Activity sCurrentActivity;

    /**
     * Set by ServicesDataCollector once questions and countries are being collected.
     */
    public static Synchronizer dataCollectorSync;

    @Override
    public void onCreate() {
        super.onCreate();
        // Stored first, so any static helper of this class called from here on already finds a
        // context.
        sInstance = this;

        RestClient.initWithContext(this);
        Location.setContext(this);
        ServiceManager.startService(Location.class, this);

        try {
            Draft.setupStorage(new File(getFilesDir(), "drafts").getPath());
        } catch (IOException e) {
            // The failure is only logged; collectIncidentsFromStorage below still runs.
            Log.e(TAG, "Error setting up drafts storage! (" + e + ")");
        }
        Draft.collectIncidentsFromStorage();
    }

    public static App getInstance() {
        return sInstance;
    }

    public static Activity getCurrentActivity() {
        return sCurrentActivity;
    }

    public static void setCurrentActivity(Activity activity) {
        sCurrentActivity = activity;
    }

    public static File getItemStore(String name) {
        // Only builds the path in the app's private files directory; nothing is created on disk.
        return new File(sInstance.getFilesDir(), name);
    }

    public static File createItemStore(String name) {
        File store = getItemStore(name);
        try {
            // An existing file is kept as it is, since createNewFile does nothing when the file
            // exists; an IOException is only logged and the File is returned anyway.
            store.createNewFile();
        } catch (IOException e) {
            Log.e(TAG, "Error creating item store " + name + "! (" + e + ")");
        }
        return store;
    }

    public static ApplicationStorage getApplicationStorage() {
        // A new wrapper on each call, always over the same preferences file.
        return new ApplicationStorage(sInstance.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE));
    }

    public static class ApplicationStorage {
        private final SharedPreferences mPreferences;

        ApplicationStorage(SharedPreferences preferences) {
            mPreferences = preferences;
        }

        public long readLong(String key, long defaultValue) {
            return mPreferences.getLong(key, defaultValue);
        }

        public void storeLong(String key, long value) {
            mPreferences.edit().putLong(key, value).commit();
        }
    }

    /**
     * The logged-in user, kept in preferences so the user stays logged in across restarts.
     */
    public static class Session {
        private static final String SESSION_NAME = "session";
        private static final String TOKEN_KEY = "token";
        private static final String USERNAME_KEY = "username";
        private static final String FULL_NAME_KEY = "fullName";

        private static SharedPreferences getPreferences() {
            return sInstance.getSharedPreferences(SESSION_NAME, Context.MODE_PRIVATE);
        }

        public static void start(String username, String apiToken, String fullName) {
            getPreferences().edit()
                    .putString(USERNAME_KEY, username)
                    .putString(TOKEN_KEY, apiToken)
                    .putString(FULL_NAME_KEY, fullName)
                    .commit();
        }

        public static boolean exists() {
            // A session counts as existing only when a token is stored; the username and full name
            // are not checked.
            return getApiToken() != null;
        }

        public static void terminate() {
            // Removes every key in the session file, so exists returns false afterwards.
            getPreferences().edit().clear().commit();
        }

        public static String getApiToken() {
            return getPreferences().getString(TOKEN_KEY, null);
        }

        public static String getUsername() {
            return getPreferences().getString(USERNAME_KEY, null);
        }

        public static String getFullName() {
            return getPreferences().getString(FULL_NAME_KEY, null);
        }
    }
}
