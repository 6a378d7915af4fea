/*
 * Builds the account/rider/email/resend_verification call, which adds no keys beyond the rider,
 * city and client fields the base constructor puts. It takes no email address, and the reply is
 * parsed as ResendEmailVerificationResponse.
 */
package via.rider.frontend.request;

import via.rider.frontend.entity.auth.WhoAmI;
import via.rider.frontend.entity.clientinfo.ClientInfo;
import via.rider.frontend.response.ResendEmailVerificationResponse;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

/** Sends the email verification message again. */
public class ResendEmailVerificationRequest extends RiderBaseRequest<ResendEmailVerificationResponse> {
    public ResendEmailVerificationRequest(WhoAmI whoAmI, Long cityId, ClientInfo clientDetails,
            ResponseListener<ResendEmailVerificationResponse> listener, ErrorListener errorListener) {
        super("account/rider/email/resend_verification", whoAmI, cityId, clientDetails, ResendEmailVerificationResponse.class, listener, errorListener);
    }
}
