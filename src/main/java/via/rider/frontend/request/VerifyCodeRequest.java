/*
 * Builds the call that submits a typed code for checking. The parent gets the verify endpoint and
 * the usual identity, city and client data, and the constructor adds four params: phone number,
 * country calling code, code and analytics session id.
 */
package via.rider.frontend.request;

import via.rider.frontend.entity.auth.WhoAmI;
import via.rider.frontend.entity.clientinfo.ClientInfo;
import via.rider.frontend.response.VerificationResponse;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

/** Checks the code the rider typed against the one sent to the phone. */
public class VerifyCodeRequest extends RiderBaseRequest<VerificationResponse> {
    public VerifyCodeRequest(WhoAmI whoAmI, String phoneNumber, String countryPhoneCode, String code, Long cityId, ClientInfo clientDetails,
                             ResponseListener<VerificationResponse> listener, ErrorListener errorListener, String analyticsSessionId) {
        super("account/rider/phone/verify_code", whoAmI, cityId, clientDetails, VerificationResponse.class, listener, errorListener);
        params.put("phoneNumber", phoneNumber);
        params.put("countryPhoneCode", countryPhoneCode);
        params.put("code", code);
        // The analytics session id is the last constructor argument, after both listeners, but it
        // is sent as an ordinary param like the others.
        params.put("analyticsSessionId", analyticsSessionId);
    }
}
