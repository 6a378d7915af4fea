package via.rider.configurations;

/** The icons a seasonal theme may replace; a theme's images are named after these. */
public enum CustomIcon {
    PICKUP_MARKER, DROPOFF_MARKER, VEHICLE_MARKER
}
