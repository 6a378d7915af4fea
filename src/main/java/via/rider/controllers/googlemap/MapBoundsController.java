package via.rider.controllers.googlemap;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/** Whether a place lies in the region the map serves: the box around its service areas. */
public class MapBoundsController {
    private final MapController mapController;

    public MapBoundsController(MapController mapController) {
        this.mapController = mapController;
    }

    /** True while no service areas are known. */
    public boolean isInBounds(LatLng point) {
        LatLngBounds bounds = mapController.getServiceAreaBounds();
        return bounds == null || bounds.contains(point);
    }
}
