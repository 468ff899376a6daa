/*
 * Stand-in for the Google Maps view, which needs Google Play services on the device and cannot run
 * here: a plain view showing the whole world in an equirectangular projection, where a tap gives
 * the LatLng under it.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.maps.model.LatLng;

public class MapView extends View {

    private final GoogleMap mMap = new GoogleMap();

    public MapView(Context context) {
        super(context);
        setBackgroundColor(Color.rgb(170, 211, 223));
    }

    public GoogleMap getMap() {
        return mMap;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && getWidth() > 0 && getHeight() > 0) {
            double latitude = 90 - 180.0 * event.getY() / getHeight();
            double longitude = 360.0 * event.getX() / getWidth() - 180;
            mMap.click(new LatLng(latitude, longitude));
        }
        return true;
    }
}
