package via.rider.frontend.entity.ride;

/** Who runs the ride: the service's own shared vans, its express service or a partner's shared taxi. */
public enum RideSupplier {
    VIA, VIA_EXPRESS, SHARED_TAXI
}
