package via.rider.statemachine.states.proposal;

import via.rider.statemachine.payload.ProposalStatePayload;
import via.statemachine.State;

/** Pickup and dropoff are set: proposals are asked for, shown, picked and booked. */
public abstract class ProposalState<P extends ProposalStatePayload> extends State<P> {
    protected ProposalState(P payload) {
        super(payload);
    }
}
