/*
 * Accepts data only when it is a non-empty String; other types throw ClassCastException.
 */
package co.quarevio.imc.client.model;

import android.text.TextUtils;

class TextValidator implements Validator {
    @Override
    public boolean validate(Object data) {
        return !TextUtils.isEmpty((String) data);
    }
}
