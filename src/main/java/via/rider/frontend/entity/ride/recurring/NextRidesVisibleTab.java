package via.rider.frontend.entity.ride.recurring;

/** The tabs the upcoming-rides screen may show. */
public enum NextRidesVisibleTab {
    RIDE_LIST, CALENDAR
}
