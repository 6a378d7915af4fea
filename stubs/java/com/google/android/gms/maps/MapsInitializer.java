// Stand-in for Google Play services maps (com.google.android.gms.maps.MapsInitializer): nothing to load.
package com.google.android.gms.maps;

import android.content.Context;

public final class MapsInitializer {
    /** 0 is ConnectionResult.SUCCESS. */
    public static int initialize(Context context) {
        return 0;
    }
}
