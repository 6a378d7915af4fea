package via.rider.eventbus.event;

/** The rider went back a step of the booking flow (to the proposals when asked). */
public class FlowBackEvent {
    private final boolean toProposals;

    public FlowBackEvent(boolean toProposals) {
        this.toProposals = toProposals;
    }
}
