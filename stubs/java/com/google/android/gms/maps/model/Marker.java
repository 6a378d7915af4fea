// Stand-in for Google Play services maps (com.google.android.gms.maps.model.Marker): a marker on the map
// (the stand-in map draws none).
package com.google.android.gms.maps.model;

public final class Marker {
    public void remove() {
    }
}
