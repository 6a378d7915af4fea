package via.rider.frontend.entity.weblogin;

import java.io.Serializable;

import via.rider.frontend.entity.auth.WhoAmI;

/** A finished login: the credentials of the rider who logged in. */
public class LoginResponse2 implements Serializable {
    private WhoAmI whosAsking;

    public LoginResponse2() {
    }

    public LoginResponse2(WhoAmI whosAsking) {
        this.whosAsking = whosAsking;
    }

    public WhoAmI getWhosAsking() {
        return whosAsking;
    }
}
