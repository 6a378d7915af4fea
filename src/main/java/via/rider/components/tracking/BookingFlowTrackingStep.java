package via.rider.components.tracking;

import bubble.dan.R;

/** The steps of booking a ride that the flow header names. */
public enum BookingFlowTrackingStep {
    PROPOSALS(R.string.booking_step_proposals), SCHEDULE(R.string.booking_step_schedule), LOADER(R.string.booking_step_loader);

    private final int titleId;

    BookingFlowTrackingStep(int titleId) {
        this.titleId = titleId;
    }

    public int getTitleId() {
        return titleId;
    }
}
