/*
 * Stand-in for the Google Maps coordinates class: the maps library needs Google Play services on
 * the device and cannot run here.
 */
package com.google.android.gms.maps.model;

public final class LatLng {

    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
