package via.rider.eventbus.event;

/** A proposal was booked: the ride it became. */
public class AcceptedProposalResponseEvent {
    private final Long rideId;

    public AcceptedProposalResponseEvent(Long rideId) {
        this.rideId = rideId;
    }

    public Long getRideId() {
        return rideId;
    }
}
