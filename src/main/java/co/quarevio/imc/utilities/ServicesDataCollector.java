/*
 * Loads the question categories and the countries list, from a cached ItemStore while it is valid
 * and otherwise from the web service, and publishes them in Values. A lazily created singleton
 * owns both stores and a download Synchronizer. collectData and refreshData register one observer
 * on that synchronizer, then doCollectData starts both collections, and each list's success or
 * error notifies the synchronizer, which is created with a count of 2. collectData also drives the
 * shared App.dataCollectorSync, while refreshData forces an online fetch and touches only the
 * download synchronizer. Lists fetched online are written back to their stores after observers are
 * notified.
 */
package co.quarevio.imc.utilities;

import android.content.Context;
import android.util.Log;
import android.util.Pair;

import co.quarevio.imc.App;
import co.quarevio.imc.Values;
import co.quarevio.imc.client.ObjectHttpResponseHandler;
import co.quarevio.imc.client.RestClient;
import co.quarevio.imc.client.UnauthorizedServiceCallException;
import co.quarevio.imc.client.model.Country;
import co.quarevio.imc.client.model.QuestionsCategory;
import co.quarevio.imc.client.response.LocationsResponse;
import co.quarevio.imc.client.response.QuestionsResponse;

import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.Date;

import org.apache.http.Header;

public class ServicesDataCollector {

    public static final String TAG = "ServicesDataCollector";

    ItemStore<QuestionsCategory> questionsStore;
    ItemStore<Country> countriesStore;

    /**
     * Building the stores also publishes them in Values, so a new instance replaces the stores
     * that other code reads from there.
     */
    private ServicesDataCollector(Context context) {
        mContext = context;
        questionsStore = new ItemStore<>("questions", "questionsStoredAt", "questions.objects");
        countriesStore = new ItemStore<>("countries", "countriesStoredAt", "countries.objects");

        Values.questionsStore = questionsStore;
        Values.countriesStore = countriesStore;
    }

    /**
     * Replaced whenever getInstance is called with overwrite true, which also rebuilds both
     * stores.
     */
    static ServicesDataCollector sInstance;
    private Context mContext;
    private Synchronizer mDownloadSync;

    public static ServicesDataCollector getInstance(Context context) {
        return ServicesDataCollector.getInstance(context, false);
    }

    public static ServicesDataCollector getInstance(Context context, boolean overwrite) {
        if (sInstance == null || overwrite) {
            sInstance = new ServicesDataCollector(context);
        }
        return sInstance;
    }

    /**
     * This is the later of the two stores' timestamps; if neither has been saved, both read 0 and
     * this is the epoch.
     */
    public Date getLastStorageDate() {
        long time = Math.max(questionsStore.getStorageTime(),
                countriesStore.getStorageTime());
        return new Date(time);
    }

    public long getLastStorageTime() {
        return Math.max(questionsStore.getStorageTime(),
                countriesStore.getStorageTime());
    }

    private void collectCountries(boolean forceOnlineSource,
                                  final DataCallbackEx<Pair<ArrayList<Country>, Boolean>> countriesCallback) {
        // Becomes the Boolean in the callback pair, telling the caller whether the list came from
        // the web service and therefore must be stored.
        boolean notOffline = false;

        // An expired or unsaved store, or a forced refresh, goes straight online; a valid store
        // whose read returns null also falls through to the request below.
        if (!countriesStore.isValid() || forceOnlineSource) {
            notOffline = true;
        } else {
            ArrayList<Country> countries = countriesStore.read();
            if (countries != null) {
                Log.i("ServicesDataCollector", "Received countries list from offline source.");
                if (countriesCallback != null) {
                    // notOffline is false on this path, so the caller does not rewrite cached
                    // data.
                    countriesCallback.onDataObtained(Pair.create(countries, notOffline));
                }
                return;
            }
        }

        // An UnauthorizedServiceCallException thrown by collect itself reaches the callback
        // through the same onErrorThrown path as a failed response.
        try {
            RestClient.Countries.collect(new ObjectHttpResponseHandler<LocationsResponse>(LocationsResponse.class) {
                @Override
                public void onSuccess(int statusCode, Header[] headers, LocationsResponse response) {
                    // An unsuccessful response counts as an error, with the server's message.
                    if (!response.isSuccessful()) {
                        Log.e("ObjectHttpResponseHandler", response.getMessage());
                        if (countriesCallback != null) {
                            countriesCallback.onErrorThrown(new Exception(response.getMessage()));
                        }
                    } else {
                        Log.i("ObjectHttpResponseHandler", "Received countries list from online source.");
                        if (countriesCallback != null) {
                            // Flagged true because online data has to be written to the store.
                            countriesCallback.onDataObtained(Pair.create(response.data.countries, true));
                        }
                    }
                }

                @Override
                public void onFailure(Throwable e) {
                    Log.e("ObjectHttpResponseHandler", "Error during collecting countries list: " + e);
                    if (countriesCallback != null) {
                        countriesCallback.onErrorThrown(e);
                    }
                }
            });
        } catch (UnauthorizedServiceCallException e) {
            Log.e("ServicesDataCollector", "Error while trying to call web service: " + e);
            if (countriesCallback != null) {
                countriesCallback.onErrorThrown(e);
            }
        }
    }

    /**
     * Follows the same cache-then-online flow as collectCountries, for question categories.
     */
    private void collectQuestions(boolean forceOnlineSource,
            final DataCallbackEx<Pair<ArrayList<QuestionsCategory>, Boolean>> categoriesCallback) {
        boolean notOffline = false;

        if (!questionsStore.isValid() || forceOnlineSource) {
            notOffline = true;
        } else {
            ArrayList<QuestionsCategory> categorizedQuestions = questionsStore.read();
            if (categorizedQuestions != null) {
                Log.i("ServicesDataCollector", "Received questions list from offline source.");
                if (categoriesCallback != null) {
                    categoriesCallback.onDataObtained(Pair.create(categorizedQuestions, notOffline));
                }
                return;
            }
        }

        try {
            RestClient.Questions.collect(new ObjectHttpResponseHandler<QuestionsResponse>(QuestionsResponse.class) {

                @Override
                public void onSuccess(int statusCode, Header[] headers, QuestionsResponse response) {
                    // A response the server marks unsuccessful becomes an error carrying the
                    // server's message.
                    if (!response.isSuccessful()) {
                        Log.e("ObjectHttpResponseHandler", response.getMessage());
                        if (categoriesCallback != null) {
                            categoriesCallback.onErrorThrown(new Exception(response.getMessage()));
                        }
                    } else {
                        Log.i("ObjectHttpResponseHandler", "Received questions list from online source.");
                        if (categoriesCallback != null) {
                            categoriesCallback.onDataObtained(Pair.create(response.data.categories, true));
                        }
                    }
                }

                @Override
                public void onFailure(Throwable e) {
                    Log.e("ObjectHttpResponseHandler", "Error during collecting questions list: " + e);
                    if (categoriesCallback != null) {
                        categoriesCallback.onErrorThrown(e);
                    }
                }
            });
        } catch (UnauthorizedServiceCallException e) {
            Log.e("ServicesDataCollector", "Error while trying to call web service: " + e);
            if (categoriesCallback != null) {
                categoriesCallback.onErrorThrown(e);
            }
        }
    }

    /**
     * The app-wide synchronizer is created once with the application context and a count of 2;
     * later calls recycle it with the current context. The download synchronizer is prepared the
     * same way.
     */
    private void initSynchronizers() {
        if (App.dataCollectorSync == null) {
            App.dataCollectorSync = new Synchronizer(mContext.getApplicationContext(), 2);
        } else {
            App.dataCollectorSync.recycle(mContext);
        }

        initDownloadSynchronizer();

    }

    private void initDownloadSynchronizer() {
                if (mDownloadSync == null) {
                    mDownloadSync = new Synchronizer(mContext, 2);
                } else {
                    mDownloadSync.recycle(mContext);
                }
    }

    private void notifySynchronizers() {
        notifySynchronizers(false, null);
    }

    /**
     * The shared synchronizer is notified only while it is not yet synced, so notifications after
     * completion are dropped; the same outcome then goes to the download synchronizer.
     */
    private void notifySynchronizers(boolean hasException, Throwable exception) {
        Synchronizer sync = App.dataCollectorSync;

        if (sync != null && !sync.isSynced()) {
            sync.notifySync(hasException, exception);
        }

        notifyDownloadSync(hasException, exception);

    }

    private void notifyDownloadSync() {
        notifyDownloadSync(false, null);
    }

    private void notifyDownloadSync(boolean hasException, Throwable exception) {

        // Skipped when no download synchronizer exists yet or it has already synced.
        if (mDownloadSync == null || mDownloadSync.isSynced()) {
            return;
        }

        mDownloadSync.notifySync(hasException, exception);

    }

    /**
     * A cache-first collection that registers no observer of its own.
     */
    public void collectData() {
        collectData(false, null);
    }

    public void refreshData(final DataCallbackEx<Pair<ArrayList<QuestionsCategory>, ArrayList<Country>>> callback) {
        // Without a session nothing is collected and the callback is never called.
        if (App.Session.exists()) {
            initDownloadSynchronizer();
            // Clearing first means only this call's observer hears the result; an observer from an
            // earlier collectData call that has not fired yet is dropped.
            mDownloadSync.removeAllObservers();

            SynchronizationObserver onCollect = new SynchronizationObserver() {

                @Override
                public void onSynced(Synchronizer sync) {
                    if (callback != null)
                        if (sync.isSuccesful()) {
                            // The Values fields read here are set by the collection callbacks in
                            // doCollectData before they notify the synchronizer.
                            callback.onDataObtained(Pair.create(Values.categorizedQuestions, Values.countries));
                        } else {
                            callback.onErrorThrown(sync.getError());
                        }
                }
            };

            mDownloadSync.addObserver("RefreshData", onCollect);

            // force new collect even if store is valid, and don't notify App.dataCollectorSync
            doCollectData(true, false);
        }
    }

    public void collectData(boolean forceOnlineSource, SynchronizationObserver onCollect) {

        // Without a session nothing is collected and onCollect is never notified.
        if (App.Session.exists()) {

            // The synchronizers must be ready before doCollectData, because cached data can notify
            // them before that call returns.
            initSynchronizers();
            mDownloadSync.removeAllObservers();

            mDownloadSync.addObserver("CollectData", onCollect);

            doCollectData(forceOnlineSource, true);
        }
    }

    /**
     * Questions are started before countries. With valid caches, both callbacks run inside this
     * method before it returns. notifyBoth chooses whether App.dataCollectorSync is notified along
     * with the download synchronizer.
     */
    private void doCollectData(boolean forceOnlineSource, final boolean notifyBoth) {

        // COLLECTING QUESTIONS
        collectQuestions(forceOnlineSource, new DataCallbackEx<Pair<ArrayList<QuestionsCategory>, Boolean>>() {

            public final static String TAG = "QuestionsCollector";

            @Override
            public void onDataObtained(Pair<ArrayList<QuestionsCategory>, Boolean> pair) {
                ArrayList<QuestionsCategory> categorizedQuestions = pair.first;
                boolean needsToBeStored = pair.second;

                Log.i(TAG, "Questions list successfully collected.");

                // Values is updated before notifying, so observers that read Values see the new
                // list.
                Values.categorizedQuestions = categorizedQuestions;

                if (notifyBoth)
                    ServicesDataCollector.this.notifySynchronizers();
                else
                    ServicesDataCollector.this.notifyDownloadSync();

                // Storing follows notification, so observers run before the file write; cached
                // lists arrive flagged false and are not rewritten.
                if (needsToBeStored)
                    questionsStore.store(categorizedQuestions);
            }

            @Override
            public void onErrorThrown(Throwable exception) {
                Log.e(TAG, "Error collecting questions: " + exception);

                // An error still counts as a notification, so the synchronizer can complete and
                // report the error through getError.
                if (notifyBoth)
                    ServicesDataCollector.this.notifySynchronizers(true, exception);
                else
                    ServicesDataCollector.this.notifyDownloadSync(true, exception);
            }
        });

        // COLLECTING COUNTRIES
        collectCountries(forceOnlineSource, new DataCallbackEx<Pair<ArrayList<Country>, Boolean>>() {

            public final static String TAG = "CountriesCollector";

            @Override
            public void onDataObtained(Pair<ArrayList<Country>, Boolean> pair) {
                ArrayList<Country> countries = pair.first;
                boolean needsToBeStored = pair.second;

                Log.i(TAG, "Countries list successfully collected.");

                // Published before notifying, for the same reason as the questions list.
                Values.countries = countries;

                if (notifyBoth)
                    notifySynchronizers();
                else
                    notifyDownloadSync();

                // Only lists fetched online are saved, which also refreshes the countries
                // timestamp.
                if (needsToBeStored)
                    countriesStore.store(countries);
            }

            @Override
            public void onErrorThrown(Throwable exception) {
                Log.e(TAG, "Error collecting countries: " + exception);

                if (notifyBoth)
                    ServicesDataCollector.this.notifySynchronizers(true, exception);
                else
                    ServicesDataCollector.this.notifyDownloadSync(true, exception);
            }
        });
    }

    /**
     * A null lastId requests incidents without a starting id; otherwise lastId is passed along.
     * UnauthorizedServiceCallException from RestClient goes to the caller.
     */
    public void getMyIncidents(AsyncHttpResponseHandler handler, String lastId) throws UnauthorizedServiceCallException {
        if (lastId == null)
            RestClient.Incidents.collect(handler);
        else
            RestClient.Incidents.collectWithLastId(handler, lastId);
    }
}
