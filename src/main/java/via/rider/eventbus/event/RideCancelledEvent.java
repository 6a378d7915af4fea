package via.rider.eventbus.event;

/** A prescheduled ride (or series) of the rider was cancelled. */
public class RideCancelledEvent {
}
