/*
 * Supplies empty beforeTextChanged and onTextChanged bodies and leaves afterTextChanged abstract,
 * so subclasses implement only that callback.
 */
package co.quarevio.imc.widget;

import android.text.TextWatcher;

/**
 * TextWatcher for listeners that only need afterTextChanged.
 */
public abstract class TextObserver implements TextWatcher {

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
