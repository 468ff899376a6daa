/*
 * Stand-in for the Google Maps renderer's map object, which needs Google Play services on the
 * device and cannot run here: it only hands taps on the map to the click listener.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public class GoogleMap {

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    private OnMapClickListener mClickListener;

    public void setOnMapClickListener(OnMapClickListener listener) {
        mClickListener = listener;
    }

    void click(LatLng point) {
        if (mClickListener != null) {
            mClickListener.onMapClick(point);
        }
    }
}
