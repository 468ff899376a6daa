/*
 * Static fields shared between screens: the question categories and countries with their item
 * stores, and the nested Location holder for the point chosen for the incident. Location keeps the
 * point together with whether it was picked on the map; clear resets both, the point to null and
 * the flag to false.
 */
package co.quarevio.imc;

import co.quarevio.imc.client.model.Country;
import co.quarevio.imc.client.model.QuestionsCategory;
import co.quarevio.imc.utilities.ItemStore;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;

/**
 * Data shared across screens: the collected questions and countries, their stores, and the
 * location of the incident being reported.
 */
public class Values {

    public static ArrayList<QuestionsCategory> categorizedQuestions;
    public static ArrayList<Country> countries;
    public static ItemStore<QuestionsCategory> questionsStore;
    public static ItemStore<Country> countriesStore;

    public static class Location {
        private static LatLng sLocation;
        /**
         * False until set is called with fromMap true, as MapView does when the map is tapped.
         */
        private static boolean sSetFromMap = false;

        public static void set(LatLng location, boolean fromMap) {
            sLocation = location;
            sSetFromMap = fromMap;
        }

        public static LatLng get() {
            return sLocation;
        }

        public static boolean isSetFromMap() {
            return sSetFromMap;
        }

        public static void clear() {
            set(null, false);
        }
    }
}
