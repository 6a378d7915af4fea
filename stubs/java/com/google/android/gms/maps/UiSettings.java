// Stand-in for Google Play services maps (com.google.android.gms.maps.UiSettings): the map's control and
// gesture switches, kept as state.
package com.google.android.gms.maps;

public final class UiSettings {
    private boolean compass, zoomControls = true, myLocationButton = true, mapToolbar = true;
    private boolean rotate = true, tilt = true, zoom = true, scroll = true;

    public void setCompassEnabled(boolean enabled) {
        compass = enabled;
    }

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControls = enabled;
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButton = enabled;
    }

    public void setMapToolbarEnabled(boolean enabled) {
        mapToolbar = enabled;
    }

    public void setRotateGesturesEnabled(boolean enabled) {
        rotate = enabled;
    }

    public void setTiltGesturesEnabled(boolean enabled) {
        tilt = enabled;
    }

    public void setZoomGesturesEnabled(boolean enabled) {
        zoom = enabled;
    }

    public void setScrollGesturesEnabled(boolean enabled) {
        scroll = enabled;
    }

    public void setAllGesturesEnabled(boolean enabled) {
        rotate = tilt = zoom = scroll = enabled;
    }
}
