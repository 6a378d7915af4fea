/*
 * Bundles the trip so far, held as a CorePayload, with the map camera's centre and zoom level, all
 * stored in final fields and exposed only through getters. getCorePayload fulfils
 * CorePayloadProvider, so code handling any state payload can reach the trip the same way.
 */
package via.rider.statemachine.payload;

import via.rider.contracts.CorePayloadProvider;
import via.rider.frontend.entity.location.LatLng;

/** An idle (planning) state's data: the trip so far, and where the map's camera points. */
public class IdleStatePayload implements CorePayloadProvider {
    private final CorePayload corePayload;
    private final LatLng currentMapLocation;
    /**
     * Zoom level stored exactly as given, with no range check here.
     */
    private final float cameraZoomLevel;

    public IdleStatePayload(CorePayload corePayload, LatLng currentMapLocation, float cameraZoomLevel) {
        this.corePayload = corePayload;
        this.currentMapLocation = currentMapLocation;
        this.cameraZoomLevel = cameraZoomLevel;
    }

    @Override
    public CorePayload getCorePayload() {
        return corePayload;
    }

    public LatLng getCurrentMapLocation() {
        return currentMapLocation;
    }

    public float getCameraZoomLevel() {
        return cameraZoomLevel;
    }
}
