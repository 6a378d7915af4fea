package via.rider.statemachine.payload;

import via.rider.frontend.entity.location.LatLng;

/**
 * The trip being planned: pickup and dropoff (point and address), the number of passengers, and whether the
 * rider asked to book it for later before it was set.
 */
public class CorePayload {
    private final LatLng originLatLng;
    private final String originAddress;
    private final LatLng destinationLatLng;
    private final String destinationAddress;
    private final int passengers;
    private boolean pickupTimeRequested;

    public CorePayload(LatLng originLatLng, String originAddress, LatLng destinationLatLng, String destinationAddress,
                       int passengers) {
        this.originLatLng = originLatLng;
        this.originAddress = originAddress;
        this.destinationLatLng = destinationLatLng;
        this.destinationAddress = destinationAddress;
        this.passengers = passengers;
    }

    public LatLng getOriginLatLng() {
        return originLatLng;
    }

    public String getOriginAddress() {
        return originAddress;
    }

    public LatLng getDestinationLatLng() {
        return destinationLatLng;
    }

    public String getDestinationAddress() {
        return destinationAddress;
    }

    public int getPassengers() {
        return passengers;
    }

    public boolean isPickupTimeRequested() {
        return pickupTimeRequested;
    }

    /** Once the trip is set, its booking opens on the pickup timeslots instead of the proposals for now. */
    public CorePayload withPickupTimeRequested(boolean requested) {
        CorePayload copy = new CorePayload(originLatLng, originAddress, destinationLatLng, destinationAddress, passengers);
        copy.pickupTimeRequested = requested;
        return copy;
    }

    /** Help and support actions show only during a ride, never while a trip is planned. */
    public boolean isHelpSupportActionsVisible() {
        return false;
    }

    /** The point moved: its old address no longer holds. */
    public CorePayload withOrigin(LatLng latLng) {
        return new CorePayload(latLng, null, destinationLatLng, destinationAddress, passengers).withPickupTimeRequested(pickupTimeRequested);
    }

    public CorePayload withDestination(LatLng latLng) {
        return new CorePayload(originLatLng, originAddress, latLng, null, passengers).withPickupTimeRequested(pickupTimeRequested);
    }

    public CorePayload withPassengers(int count) {
        return new CorePayload(originLatLng, originAddress, destinationLatLng, destinationAddress, count).withPickupTimeRequested(pickupTimeRequested);
    }
}
