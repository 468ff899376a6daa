/*
 * Map screen for choosing the incident's location: a tap stores the point in Values.Location
 * marked as picked from the map, passes it to QuestionsAdapter and closes the screen.
 */
package co.quarevio.imc.activity;

import android.os.Bundle;

import co.quarevio.imc.Values;
import co.quarevio.imc.widget.QuestionsAdapter;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

/**
 * Shows the map; a tap picks that point as the incident's location.
 */
public class MapView extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Written with the full class name because this activity is itself called MapView.
        com.google.android.gms.maps.MapView map = new com.google.android.gms.maps.MapView(this);
        setContentView(map);

        map.getMap().setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng point) {
                Values.Location.set(point, true);
                QuestionsAdapter.setLocation(point);
                finish();
            }
        });
    }
}
