/*
 * Builds the account/credit/auto_refill call from an enable flag and a payment method over the
 * rider, city and client fields. The reply is parsed as SetAutoRefillResponse.
 */
package via.rider.frontend.request;

import via.rider.frontend.entity.payment.PaymentMethod;
import via.rider.frontend.entity.auth.WhoAmI;
import via.rider.frontend.entity.clientinfo.ClientInfo;
import via.rider.frontend.response.SetAutoRefillResponse;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

/** Turns auto-refill of ride credit on (paid with the payment method, or the default) or off. */
public class SetAutoRefillRequest extends RiderBaseRequest<SetAutoRefillResponse> {
    public SetAutoRefillRequest(WhoAmI whoAmI, Long cityId, boolean enable, ClientInfo clientDetails, PaymentMethod paymentMethod,
            ResponseListener<SetAutoRefillResponse> listener, ErrorListener errorListener) {
        super("account/credit/auto_refill", whoAmI, cityId, clientDetails, SetAutoRefillResponse.class, listener, errorListener);
        params.put("enable", enable);
        // The method is put even when it is null or when enable is false; this class does not link
        // the two values.
        params.put("paymentMethod", paymentMethod);
    }
}
