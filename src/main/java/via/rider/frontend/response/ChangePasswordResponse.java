/*
 * Reply to a password change, carrying a replacement WhoAmI identity and a message for the rider.
 */
package via.rider.frontend.response;

import via.rider.frontend.entity.auth.WhoAmI;

public class ChangePasswordResponse {
    private WhoAmI newIdentity;
    private String message;

    public WhoAmI getNewIdentity() {
        return newIdentity;
    }

    public String getMessage() {
        return message;
    }
}
