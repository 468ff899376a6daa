/*
 * Base screen that fills App's current-activity slot on resume and empties it on pause.
 */
package co.quarevio.imc.activity;

import android.app.Activity;

import co.quarevio.imc.App;

/**
 * Records itself as the app's current activity while resumed.
 */
public class BaseActivity extends Activity {

    @Override
    protected void onResume() {
        super.onResume();
        App.setCurrentActivity(this);
    }

    @Override
    protected void onPause() {
        // Cleared only while it still holds this screen, since the next screen may already have
        // registered itself.
        if (App.getCurrentActivity() == this) {
            App.setCurrentActivity(null);
        }
        super.onPause();
    }
}
