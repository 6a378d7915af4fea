/*
 * Carries ride proposals; the getter hands back the stored list itself, uncopied.
 */
package via.rider.frontend.response;

import java.util.List;

import via.rider.frontend.entity.ride.ProposalRide;

public class GetProposalsResponse {
    private List<ProposalRide> proposals;

    public List<ProposalRide> getProposals() {
        return proposals;
    }
}
