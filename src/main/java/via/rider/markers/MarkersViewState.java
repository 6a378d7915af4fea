package via.rider.markers;

import via.rider.frontend.entity.location.LatLng;

/** The markers the map shows: pickup, dropoff and the van (each may be absent). */
public class MarkersViewState {
    private final LatLng origin;
    private final LatLng destination;
    private final LatLng van;

    public MarkersViewState(LatLng origin, LatLng destination, LatLng van) {
        this.origin = origin;
        this.destination = destination;
        this.van = van;
    }

    public LatLng getOrigin() {
        return origin;
    }

    public LatLng getDestination() {
        return destination;
    }

    public LatLng getVan() {
        return van;
    }
}
