/*
 * Stand-in for com.google.android.gms.maps.model.Marker (play-services-maps), which no registry
 * serves in a support-library (pre-AndroidX) form. The app has no map: it only keeps a Marker
 * field, never assigned, and removes the marker if there is one. So only remove() is here; with
 * no map to take it off, it does nothing.
 */
package com.google.android.gms.maps.model;

public final class Marker {
    Marker() {
    }

    public void remove() {
    }
}
