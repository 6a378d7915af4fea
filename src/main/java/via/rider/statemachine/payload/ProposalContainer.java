/*
 * Pairs a picked ProposalRide with its index in the proposal list; getProposal forwards to the
 * ride, so a container holding a null ride throws NullPointerException there.
 */
package via.rider.statemachine.payload;

import via.rider.frontend.entity.ride.ProposalRide;
import via.rider.frontend.entity.ride.RideProposal;

/** The proposal the rider picked, with its place in the list. */
public class ProposalContainer {
    private final ProposalRide ride;
    /**
     * Position of the ride in the list it came from; the constructor does not check it.
     */
    private final int index;

    public ProposalContainer(ProposalRide ride, int index) {
        this.ride = ride;
        this.index = index;
    }

    public ProposalRide getRide() {
        return ride;
    }

    public RideProposal getProposal() {
        return ride.getProposal();
    }

    public int getIndex() {
        return index;
    }
}
