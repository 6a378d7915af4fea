/*
 * Reply to accepting a proposal; it carries only a ride id, with no setter.
 */
package via.rider.frontend.response;

public class AcceptProposalResponse {
    private Long rideId;

    public Long getRideId() {
        return rideId;
    }
}
