// Stand-in for Google Play services maps (com.google.android.gms.maps.model.MapStyleOptions): a JSON style.
package com.google.android.gms.maps.model;

public final class MapStyleOptions {
    public final String json;

    public MapStyleOptions(String json) {
        this.json = json;
    }
}
