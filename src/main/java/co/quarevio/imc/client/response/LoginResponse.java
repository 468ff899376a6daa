/*
 * Server login response whose data holds the session token and the user's full name.
 */
package co.quarevio.imc.client.response;

import co.quarevio.imc.client.Response;

import com.google.gson.annotations.SerializedName;

public class LoginResponse extends Response {

    public Data data;

    public static class Data {
        public String token;

        @SerializedName("fullName")
        public String fullName;

        @Override
        public String toString() {
            // Prints both fields, token included, so logging this object writes the token out.
            return "Data{" +
                    " fullName='" + fullName + '\'' +
                    " , token='" + token + '\'' +
                    '}';
        }
    }
}
