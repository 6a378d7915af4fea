/*
 * Posts to payments/method/add with whoAmI, city and client details through the base; the
 * PaymentMethodForInit object and the persona id are the only params.
 */
package via.rider.frontend.request;

import via.rider.frontend.entity.auth.WhoAmI;
import via.rider.frontend.entity.clientinfo.ClientInfo;
import via.rider.frontend.entity.payment.PaymentMethodForInit;
import via.rider.frontend.response.AddEditCreditCardResponse;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

/** Saves a payment method (its type and the provider's nonce or token) to the rider's profile. */
public class AddCreditCardRequest extends RiderBaseRequest<AddEditCreditCardResponse> {
    public AddCreditCardRequest(WhoAmI whoAmI, Long cityId, ClientInfo clientDetails, PaymentMethodForInit paymentMethod,
                                Long personaId, ResponseListener<AddEditCreditCardResponse> listener, ErrorListener errorListener) {
        super("payments/method/add", whoAmI, cityId, clientDetails, AddEditCreditCardResponse.class, listener, errorListener);
        params.put("paymentMethod", paymentMethod);
        // personaId is a Long and is put as given; this class does not check it for null.
        params.put("personaId", personaId);
    }
}
