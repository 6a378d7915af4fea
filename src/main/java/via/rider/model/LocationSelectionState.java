package via.rider.model;

/** Which point the map's centre sets. */
public enum LocationSelectionState {
    PICKUP, DROPOFF
}
