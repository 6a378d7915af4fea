/*
 * Login reply: the WhoAmI identity the request classes take first, and a message.
 */
package via.rider.frontend.response;

import via.rider.frontend.entity.auth.WhoAmI;

public class LoginResponse {
    private WhoAmI whoAmI;
    private String message;

    public WhoAmI getWhoAmI() {
        return whoAmI;
    }

    public String getMessage() {
        return message;
    }
}
