package via.rider.frontend.entity.ride;

/** How far a prescheduled booking is confirmed. */
public enum PrescheduledConfirmationType {
    RESERVED
}
