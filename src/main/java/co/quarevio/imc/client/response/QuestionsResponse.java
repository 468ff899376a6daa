/*
 * Server response with a date and the question categories, read from arrayOfCategories. Parsing it
 * with GsonConverter's Gson runs the category and question hooks that fill their static maps.
 */
package co.quarevio.imc.client.response;

import co.quarevio.imc.client.Response;
import co.quarevio.imc.client.model.QuestionsCategory;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Date;

public class QuestionsResponse extends Response {

    public Data data;

    public static class Data {
        public Date date;

        @SerializedName("arrayOfCategories")
        public ArrayList<QuestionsCategory> categories;
    }
}
