package via.rider.frontend.entity.ride;

/** Where a ride stands, as the backend reports it. */
public enum RideStatus {
    SEARCHING_FOR_DRIVER, ACCEPTED, BOARDED, COMPLETED, CANCELLED, NO_SHOW, NO_AVAILABLE_DRIVER
}
