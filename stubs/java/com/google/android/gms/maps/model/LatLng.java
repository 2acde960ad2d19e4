/*
 * Stand-in for com.google.android.gms.maps.model.LatLng (play-services-maps), which no registry
 * serves in a support-library (pre-AndroidX) form. Only what the app uses: the constructor, the
 * two coordinates and the text form that is logged.
 */
package com.google.android.gms.maps.model;

public final class LatLng {
    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    @Override
    public String toString() {
        return latitude + "," + longitude;
    }
}
