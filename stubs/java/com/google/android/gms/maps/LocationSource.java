// Stand-in for Google Play services maps (com.google.android.gms.maps.LocationSource): what feeds the map's
// location layer.
package com.google.android.gms.maps;

import android.location.Location;

public interface LocationSource {
    interface OnLocationChangedListener {
        void onLocationChanged(Location location);
    }

    void activate(OnLocationChangedListener listener);

    void deactivate();
}
