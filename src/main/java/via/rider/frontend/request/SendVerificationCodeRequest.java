/*
 * Builds the account/rider/phone/send_code call over the rider, city and client fields. It adds
 * the phone number, the country phone code, the delivery type and a sign-up type string, and the
 * reply is parsed as VerificationResponse.
 */
package via.rider.frontend.request;

import via.rider.frontend.entity.auth.WhoAmI;
import via.rider.frontend.entity.clientinfo.ClientInfo;
import via.rider.frontend.entity.verification.VerificationType;
import via.rider.frontend.response.VerificationResponse;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

/** Has the service send a verification code to the phone, by SMS or by a call. */
public class SendVerificationCodeRequest extends RiderBaseRequest<VerificationResponse> {
    /**
     * The listeners are not the last arguments here: signUpType follows errorListener, unlike the
     * other request classes in this package.
     */
    public SendVerificationCodeRequest(WhoAmI whoAmI, String phoneNumber, String countryPhoneCode, VerificationType verificationType,
                                       Long cityId, ClientInfo clientDetails, ResponseListener<VerificationResponse> listener,
                                       ErrorListener errorListener, String signUpType) {
        super("account/rider/phone/send_code", whoAmI, cityId, clientDetails, VerificationResponse.class, listener, errorListener);
        params.put("phoneNumber", phoneNumber);
        params.put("countryPhoneCode", countryPhoneCode);
        params.put("verificationType", verificationType);
        params.put("signUpType", signUpType);
    }
}
