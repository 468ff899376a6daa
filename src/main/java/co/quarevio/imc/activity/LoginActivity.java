/*
 * Login screen. onCreate skips the form when a stored token exists and goes straight to enterApp;
 * otherwise a tap on the button sends the trimmed username and the password to
 * RestClient.User.login. A response that reports success starts the session with the returned
 * token and full name, then enterApp starts data collection, opens MainActivity and finishes this
 * screen. Empty fields, a refused login, a failed request and an encoding error each end in a
 * notice dialog.
 */
package co.quarevio.imc.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import co.quarevio.imc.App;
import co.quarevio.imc.R;
import co.quarevio.imc.activity.main.MainActivity;
import co.quarevio.imc.client.ObjectHttpResponseHandler;
import co.quarevio.imc.client.RestClient;
import co.quarevio.imc.client.response.LoginResponse;
import co.quarevio.imc.utilities.ServicesDataCollector;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;

/**
 * Launcher screen. Logs the user in, starts the session and the data collection, then opens the
 * main screen. A user who is logged in already goes straight on.
 */
public class LoginActivity extends BaseActivity {

    private static final String TAG = "LoginActivity";

    private EditText mUsername;
    private EditText mPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The early return skips setContentView, so no form is built before the screen finishes.
        if (App.Session.exists()) {
            enterApp();
            return;
        }

        setContentView(R.layout.login);
        mUsername = (EditText) findViewById(R.id.username);
        mPassword = (EditText) findViewById(R.id.password);

        findViewById(R.id.loginBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the username is trimmed; the password is sent exactly as typed.
                login(mUsername.getText().toString().trim(), mPassword.getText().toString());
            }
        });
    }

    private void login(final String username, String password) {
        // Checked before any request is made, so an empty field never starts a login call.
        if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
            showNotice(getString(R.string.login_empty_fields));
            return;
        }

        Log.i(TAG, "Logging in " + username + "...");
        try {
            RestClient.User.login(username, password,
                    new ObjectHttpResponseHandler<LoginResponse>(LoginResponse.class) {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, LoginResponse response) {
                            // A reply that reaches onSuccess can still report a refused login, so
                            // the response's own flag decides, and its message is shown otherwise.
                            if (response.isSuccessful()) {
                                // The session is written before enterApp, so Session.exists is
                                // true from here on.
                                App.Session.start(username, response.data.token, response.data.fullName);
                                enterApp();
                            } else {
                                showNotice(response.getMessage());
                            }
                        }

                        @Override
                        public void onFailure(Throwable throwable) {
                            Log.e(TAG, "Login failed! (" + throwable + ")");
                            showNotice(getString(R.string.login_failed));
                        }
                    });
        } catch (UnsupportedEncodingException e) {
            // Reported to the user the same way as a failed request.
            Log.e(TAG, "Login failed! (" + e + ")");
            showNotice(getString(R.string.login_failed));
        }
    }

    private void enterApp() {
        ServicesDataCollector.getInstance(getApplicationContext()).collectData();
        startActivity(new Intent(this, MainActivity.class));
        // finish removes the login screen, so Back from the main screen does not return to it.
        finish();
    }

    private void showNotice(String message) {
        new AlertDialog.Builder(this)
                .setTitle(R.string.notice_title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
