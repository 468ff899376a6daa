/*
 * Saves an ArrayList of items to a named file with Java serialization, and keeps the time of the
 * last save or load as a millisecond timestamp in the app's long-value storage under
 * appStorageKey. isValid compares that timestamp against HOURS_VALID. read deserializes the list
 * and returns null on failure, and store overwrites the file. A successful read or store refreshes
 * the timestamp.
 */
package co.quarevio.imc.utilities;

import android.util.Log;

import co.quarevio.imc.App;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Date;

public class ItemStore<T> {

    protected static final long HOURS_VALID = 24;
    public static final String TAG = "ItemsStore";

    private final String collectionName;
    private final String appStorageKey;
    private final String itemStoreName;

    /**
     *
     * @param collectionName - items set name being used for log messages
     * @param appStorageKey  - application shared preference key for storing the date of last
     *                       collection save
     * @param itemStoreName  - file name used for items store
     */
    public ItemStore(String collectionName, String appStorageKey, String itemStoreName) {
        this.collectionName = collectionName;
        this.appStorageKey = appStorageKey;
        this.itemStoreName = itemStoreName;
        // The store named itemStoreName is set up through App here, so read and store can open it
        // later.
        App.createItemStore(itemStoreName);
    }

    public boolean isValid() {
        long itemsStoredAt = App.getApplicationStorage().readLong(appStorageKey, 0);
        // A missing key reads as 0, so a store that has never been saved or read is never valid.
        return (itemsStoredAt > 0 &&
                Timespan.getDiff(itemsStoredAt, (new Date()).getTime()).hours < HOURS_VALID);
    }

    public ArrayList<T> read() {

        ArrayList<T> items = null;

        try {
            ObjectInputStream itemsStream = new ObjectInputStream(new FileInputStream(
                    App.getItemStore(itemStoreName)));

            // Only the outer cast to ArrayList can fail here and is caught below; element types
            // are not checked at this point.
            items = (ArrayList<T>) itemsStream.readObject();
            itemsStream.close();

            Log.i(TAG, "Items successfully read." + " (" + collectionName + ")");

            // Reading also refreshes the timestamp, so each successful read restarts the validity
            // window.
            App.getApplicationStorage().storeLong(appStorageKey, new Date().getTime());
        } catch (IOException e) {
            Log.e(TAG, "Error reading " + collectionName + "! (" + e + ")");
        } catch (ClassNotFoundException e) {
            Log.e(TAG, "Error reading " + collectionName + "! (" + e + ")");
        } catch (ClassCastException e) {
            Log.e(TAG, "Error reading " + collectionName + "! (" + e + ")");
        }

        // Stays null if any of the caught exceptions occurs, and callers treat null as a cache
        // miss.
        return items;
    }

    public void store(ArrayList<T> items) {
        try {
            ObjectOutputStream itemsStream = new ObjectOutputStream(new
                    FileOutputStream(App.getItemStore(itemStoreName)));
            itemsStream.writeObject(items);
            itemsStream.close();

            Log.i(TAG, "Items successfully stored." + " (" + collectionName + ")");

            // The timestamp is written only after the file has been written and closed without an
            // IOException.
            App.getApplicationStorage().storeLong(appStorageKey, new Date().getTime());
        } catch (IOException e) {
            Log.e(TAG, "Error storing " + collectionName + "! (" + e + ")", e);
        }
    }

    public long getStorageTime() {
        return App.getApplicationStorage().readLong(appStorageKey, 0);
    }
}
