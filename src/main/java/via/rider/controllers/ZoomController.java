/*
 * Pulls the camera back whenever a zoom change goes below MIN_ZOOM, keeping the current centre.
 * Changes are ignored until attachMapView supplies a view whose map is ready.
 */
package via.rider.controllers;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;

import via.rider.refactoring.components.CustomMapView;

/** Keeps the map from zooming out past the city level the service covers. */
public class ZoomController implements CustomMapView.ZoomListener {
    static final float MIN_ZOOM = 10f;
    private CustomMapView mapView;

    public void attachMapView(CustomMapView mapView) {
        this.mapView = mapView;
    }

    @Override
    public void onZoomChanged(float zoom) {
        GoogleMap map = mapView == null ? null : mapView.getGoogleMap();
        // For example, a zoom of 8.5 animates back to 10 at the same target. A zoom of exactly 10
        // is left as it is.
        if (map != null && zoom < MIN_ZOOM) {
            map.animateCamera(CameraUpdateFactory.newLatLngZoom(map.getCameraPosition().target, MIN_ZOOM));
        }
    }
}
