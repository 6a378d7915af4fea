package via.rider.frontend.response;

import via.rider.frontend.entity.rider.RiderAccount;

/** The rider's account after a change to it, and the server's message for the rider. */
public class RiderAccountResponse {
    private RiderAccount riderAccount;
    private String message;

    public RiderAccount getRiderAccount() {
        return riderAccount;
    }

    public String getMessage() {
        return message;
    }
}
