/*
 * Requests payment/web_page with no whoAmI (null goes to the base), and puts env, stage, locale
 * and personaId into params.
 */
package via.rider.frontend.request;

import via.rider.frontend.entity.clientinfo.ClientInfo;
import via.rider.frontend.response.WebVerificationResponse;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

/** Asks for the web page of a payment stage (e.g. "add_payment_method"), in the rider's language. */
public class AddPaymentMethodRequest extends RiderBaseRequest<WebVerificationResponse> {
    /**
     * Unlike the other requests here, this constructor takes errorListener before listener, and
     * the two are swapped back when passed to super; personaId is a String here, not a Long.
     */
    public AddPaymentMethodRequest(ClientInfo clientDetails, String env, Long cityId, String stage, String locale, String personaId,
                                   ErrorListener errorListener, ResponseListener<WebVerificationResponse> listener) {
        super("payment/web_page", null, cityId, clientDetails, WebVerificationResponse.class, listener, errorListener);
        params.put("env", env);
        params.put("stage", stage);
        params.put("locale", locale);
        params.put("personaId", personaId);
    }
}
