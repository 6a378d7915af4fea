/*
 * Sends payments/method/delete with the payment method's id as its only param, and whoAmI, city
 * and client details through the base.
 */
package via.rider.frontend.request;

import via.rider.frontend.entity.auth.WhoAmI;
import via.rider.frontend.entity.clientinfo.ClientInfo;
import via.rider.frontend.response.DefaultCreditCardResponse;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

/** Removes one of the rider's payment methods; the reply lists the methods left. */
public class DeleteCreditCardRequest extends RiderBaseRequest<DefaultCreditCardResponse> {
    /**
     * paymentMethodId comes before cityId here, so the two Long arguments can be swapped without a
     * compile error.
     */
    public DeleteCreditCardRequest(WhoAmI whoAmI, Long paymentMethodId, Long cityId, ClientInfo clientDetails,
            ResponseListener<DefaultCreditCardResponse> listener, ErrorListener errorListener) {
        super("payments/method/delete", whoAmI, cityId, clientDetails, DefaultCreditCardResponse.class, listener, errorListener);
        params.put("paymentMethodId", paymentMethodId);
    }
}
