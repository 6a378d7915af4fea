package via.rider.eventbus.event;

/** A booking failed while the screen waited for a driver. */
public class AcceptedProposalErrorEvent {
}
