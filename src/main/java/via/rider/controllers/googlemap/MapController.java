/*
 * Wraps one GoogleMap for a screen. The constructor hooks the map's move-start, idle and loaded
 * callbacks, so both the screen listener and the optional extra listener hear each move start and
 * finish. The stored service-area response answers point checks and bounds. Calls made before
 * setServiceArea treat everywhere as served and report no bounds.
 */
package via.rider.controllers.googlemap;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import via.rider.frontend.entity.servicearea.ServiceArea;
import via.rider.frontend.response.ServiceAreaResponse;
import via.rider.interfaces.CameraMoveListener;

/**
 * Drives a screen's map: padding, camera moves (reported to the screen and to one more listener) and the
 * service areas that tell where the service can be used.
 */
public class MapController {
    private final GoogleMap map;
    private final CameraMoveListener screenListener;
    /**
     * The optional second listener can be replaced or cleared at any time; it is told before the
     * screen listener.
     */
    private CameraMoveListener cameraMoveListener;
    private ServiceAreaResponse serviceArea;
    /**
     * Becomes true once the map's loaded callback fires and is never reset.
     */
    private boolean mapLoaded;

    public MapController(GoogleMap map, CameraMoveListener screenListener) {
        this.map = map;
        this.screenListener = screenListener;
        map.setOnCameraMoveStartedListener(reason -> {
            if (cameraMoveListener != null) cameraMoveListener.onCameraMoveStarted(reason);
            screenListener.onCameraMoveStarted(reason);
        });
        // Each camera stop goes through refresh, so a manual refresh call and a real stop look the
        // same to the listeners.
        map.setOnCameraIdleListener(this::refresh);
        map.setOnMapLoadedCallback(() -> mapLoaded = true);
    }

    public void setMapPadding(int top, int bottom) {
        map.setPadding(0, top, 0, bottom);
    }

    public void setServiceArea(ServiceAreaResponse serviceArea) {
        this.serviceArea = serviceArea;
    }

    public void setCameraMoveListener(CameraMoveListener listener) {
        cameraMoveListener = listener;
    }

    /** Reports the camera where it is now, as at the end of a move. */
    public void refresh() {
        if (cameraMoveListener != null) cameraMoveListener.onCameraMoveFinished();
        screenListener.onCameraMoveFinished();
    }

    public boolean isMapLoaded() {
        return mapLoaded;
    }

    public LatLng getCameraTarget() {
        return map.getCameraPosition().target;
    }

    /**
     * Without animation the move is immediate and the callback's onFinish runs synchronously. With
     * animation, a null duration uses the map's default timing.
     */
    public void moveCamera(CameraUpdate update, Integer durationMs, boolean animate, GoogleMap.CancelableCallback callback) {
        if (!animate) {
            map.moveCamera(update);
            if (callback != null) callback.onFinish();
        } else if (durationMs != null) {
            map.animateCamera(update, durationMs, callback);
        } else {
            map.animateCamera(update, callback);
        }
    }

    /** True while no service areas are known. */
    public boolean isInServiceArea(LatLng point) {
        // A point is served when any area contains it; the loop stops at the first match.
        if (serviceArea == null || serviceArea.getServiceAreas() == null) return true;
        for (ServiceArea area : serviceArea.getServiceAreas()) {
            if (area.contains(point.latitude, point.longitude)) return true;
        }
        return false;
    }

    /** The box around all service areas; null while none are known. */
    public LatLngBounds getServiceAreaBounds() {
        // An empty area list returns null here, so build is never called on a builder that has no
        // points.
        if (serviceArea == null || serviceArea.getServiceAreas() == null || serviceArea.getServiceAreas().isEmpty()) return null;
        LatLngBounds.Builder bounds = LatLngBounds.builder();
        for (ServiceArea area : serviceArea.getServiceAreas()) {
            // Every polygon corner of every area is included, so the box spans all areas together,
            // including any gaps between them.
            for (via.rider.frontend.entity.location.LatLng corner : area.getPolygon()) {
                bounds.include(corner.getGoogleStyleLatLng());
            }
        }
        return bounds.build();
    }
}
