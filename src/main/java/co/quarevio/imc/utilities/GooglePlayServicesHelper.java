/*
 * Checks that the device has both the store package and the services package installed, with the
 * services version code at least a given minimum. checkForPlayServices looks up the store package
 * first and stops at the first missing package or too-old version. Each outcome is logged,
 * reported once to the optional callback as a Status value, and returned as a boolean that is true
 * only for PLAY_SERVICES_FOUND.
 */
package co.quarevio.imc.utilities;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

public class GooglePlayServicesHelper {

    private static final String TAG = "GooglePlayServicesHelper";

    static final String PLAY_SERVICES_PACKAGE_NAME = "com.google.android.gms";
    static final String PLAY_STORE_PACKAGE_NAME = "com.android.vending";

    public interface Callback {
        enum Status {
            PLAY_SERVICES_FOUND,
            PLAY_STORE_MISSING,
            PLAY_SERVICES_MISSING,
            PLAY_SERVICES_UPDATE_REQUIRED
        }

        void onCompleted(final Status status);
    }

    /**
     * Checks whether the device has Google services installed.
     *
     * The callback, if given, receives the resulting status.
     *
     * @param context used to get package manager
     * @param callback called when status is checked
     * @param minPlayServicesVerCode Google play services minimum version code required
     */
    static public boolean checkForPlayServices(Context context, int minPlayServicesVerCode,
                                               final Callback callback) {
        PackageManager pm = context.getPackageManager();

        try {
            // Only whether the lookup succeeds matters here; a NameNotFoundException is what marks
            // the package as absent.
            pm.getPackageInfo(
                    PLAY_STORE_PACKAGE_NAME,
                    PackageManager.GET_SIGNATURES);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "Google PlayStore is missing!");
            if (callback != null)
                callback.onCompleted(Callback.Status.PLAY_STORE_MISSING);
            return false;
        }
        try {
            PackageInfo info = pm.getPackageInfo(
                    PLAY_SERVICES_PACKAGE_NAME,
                    PackageManager.GET_SIGNATURES);

            int versionCode = info.versionCode;

            // With a minimum of 100, an installed 99 reports PLAY_SERVICES_UPDATE_REQUIRED, while
            // 100 or more passes.
            if (versionCode < minPlayServicesVerCode) {
                Log.e(TAG, "Google PlayServices out of date! Requires version v=" +
                        minPlayServicesVerCode + ", found version v=" + versionCode);
                if (callback != null)
                    callback.onCompleted(Callback.Status.PLAY_SERVICES_UPDATE_REQUIRED);
                return false;
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "Google PlayServices are missing!");
            if (callback != null)
                callback.onCompleted(Callback.Status.PLAY_SERVICES_MISSING);
            return false;
        }

        // Reached only when both packages exist and the version is high enough.
        if (callback != null)
            callback.onCompleted(Callback.Status.PLAY_SERVICES_FOUND);
        return true;
    }

}
