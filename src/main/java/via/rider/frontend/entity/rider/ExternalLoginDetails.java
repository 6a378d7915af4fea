package via.rider.frontend.entity.rider;

import java.io.Serializable;

/** The rider's identity at an outside login service (e.g. Google), carried into sign-up. */
public class ExternalLoginDetails implements Serializable {
    private String accountServiceName;
    private String token;

    public ExternalLoginDetails() {
    }

    public ExternalLoginDetails(String accountServiceName, String token) {
        this.accountServiceName = accountServiceName;
        this.token = token;
    }

    public String getAccountServiceName() {
        return accountServiceName;
    }
}
