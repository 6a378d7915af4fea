package via.rider.frontend.entity.auth;

import java.io.Serializable;

/**
 * The rider's credentials: id and auth token, sent with every authenticated request.
 */
public class WhoAmI implements Serializable {
    private long id;
    private String authToken;
    private String accountType;

    public WhoAmI() {
    }

    public WhoAmI(long id, String authToken) {
        this.id = id;
        this.authToken = authToken;
    }

    public long getId() {
        return id;
    }

    public String getAuthToken() {
        return authToken;
    }

    public String getAccountType() {
        return accountType;
    }
}
