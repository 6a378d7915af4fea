package via.rider.frontend.entity.ride.recurring;

/** How a prescheduled ride repeats: one time, every day, every week. */
public enum RecurringType {
    OT, D, W
}
