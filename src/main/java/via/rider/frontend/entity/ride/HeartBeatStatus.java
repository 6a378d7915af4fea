package via.rider.frontend.entity.ride;

/** How the assignment of a driver to a requested ride goes. */
public enum HeartBeatStatus {
    PENDING_FOR_ASSIGNMENT, FAILED_ASSIGNMENT, DELAYED_ASSIGNMENT
}
