/*
 * Reply to cancelling a ride; it carries only a ride id, read-only.
 */
package via.rider.frontend.response;

public class CancelRideResponse {
    private Long rideId;

    public Long getRideId() {
        return rideId;
    }
}
