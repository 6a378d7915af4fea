package via.rider.frontend.response;

import via.rider.frontend.entity.rider.RiderAccount;

/** The account after a credit purchase, and the receipt message. */
public class MakePurchaseResponse {
    private RiderAccount account;
    private String message;

    public RiderAccount getAccount() {
        return account;
    }

    public String getMessage() {
        return message;
    }
}
