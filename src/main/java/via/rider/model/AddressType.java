package via.rider.model;

/** What an address is looked up for. */
public enum AddressType {
    PICKUP, DROPOFF, PRESCHEDULED_DROPOFF, FAVORITE
}
