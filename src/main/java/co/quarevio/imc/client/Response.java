/*
 * Gson fills the success flag and message of an API reply; only a success value of exactly 1
 * counts as successful.
 */
package co.quarevio.imc.client;

import com.google.gson.annotations.SerializedName;

/**
 * Abstract implementation of API service response
 */
public abstract class Response {

    @SerializedName("success") public int success;
    @SerializedName("message") public String message;

    public boolean isSuccessful() {
        return success == 1;
    }

    public String getMessage() {
        return message;
    }

}
