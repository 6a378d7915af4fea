/*
 * Reply to cancelling a proposal; it carries only the proposal id, read-only.
 */
package via.rider.frontend.response;

public class CancelRideProposalResponse {
    private Long proposalId;

    public Long getProposalId() {
        return proposalId;
    }
}
