package via.rider.components.tracking;

/** The booking flow's steps in order, and the policy the flow header follows. */
public class BookingFlowTracker {
    private static final BookingFlowTrackingPolicy policy = new BookingFlowTrackingPolicy();

    public static BookingFlowTrackingPolicy getPolicy() {
        return policy;
    }

    /** The step's place in the flow, -1 for a screen outside it. */
    static int indexOf(String step) {
        for (BookingFlowTrackingStep value : BookingFlowTrackingStep.values()) {
            if (value.name().equals(step)) return value.ordinal();
        }
        return -1;
    }

    static int stepCount() {
        return BookingFlowTrackingStep.values().length;
    }
}
