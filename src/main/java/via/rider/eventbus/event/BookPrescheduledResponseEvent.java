package via.rider.eventbus.event;

import via.rider.infra.frontend.error.APIError;

/** A ride booked for later: booked, or the error (none when the reply never came). */
public class BookPrescheduledResponseEvent {
    private final boolean success;
    private final APIError error;

    public BookPrescheduledResponseEvent(boolean success, APIError error) {
        this.success = success;
        this.error = error;
    }

    public boolean isSuccess() {
        return success;
    }

    public APIError getError() {
        return error;
    }
}
