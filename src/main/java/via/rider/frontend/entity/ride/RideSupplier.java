package via.rider.frontend.entity.ride;

/** Who runs the ride: the service's own shared vans or a partner's shared taxi. */
public enum RideSupplier {
    VIA, SHARED_TAXI
}
