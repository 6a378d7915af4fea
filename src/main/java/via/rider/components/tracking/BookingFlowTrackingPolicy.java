package via.rider.components.tracking;

/**
 * Which booking steps show in the flow header's progress, and where back is offered: every step is
 * tracked; back is offered on the steps after the first, unless the flow is restricted.
 */
public class BookingFlowTrackingPolicy {
    private boolean restricted;

    public boolean isTracked(String step) {
        return BookingFlowTracker.indexOf(step) >= 0;
    }

    public boolean isBackEnabled(String step) {
        return !restricted && BookingFlowTracker.indexOf(step) > 0;
    }

    public void setRestricted(boolean restricted) {
        this.restricted = restricted;
    }
}
