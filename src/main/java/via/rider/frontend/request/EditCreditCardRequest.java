/*
 * Builds the payments/method/edit call. The base class adds the rider, city and client fields, and
 * this constructor adds the id of the stored method and its replacement's init data. The reply is
 * parsed as AddEditCreditCardResponse.
 */
package via.rider.frontend.request;

import via.rider.frontend.entity.payment.PaymentMethodForInit;
import via.rider.frontend.entity.auth.WhoAmI;
import via.rider.frontend.entity.clientinfo.ClientInfo;
import via.rider.frontend.response.AddEditCreditCardResponse;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

/** Replaces a saved payment method with the one the provider verified. */
public class EditCreditCardRequest extends RiderBaseRequest<AddEditCreditCardResponse> {
    public EditCreditCardRequest(WhoAmI whoAmI, Long cityId, ClientInfo clientDetails, Long paymentMethodId, PaymentMethodForInit paymentMethod,
            ResponseListener<AddEditCreditCardResponse> listener, ErrorListener errorListener) {
        super("payments/method/edit", whoAmI, cityId, clientDetails, AddEditCreditCardResponse.class, listener, errorListener);
        // Both keys are put unconditionally; this class makes no null check on either argument.
        params.put("paymentMethodId", paymentMethodId);
        params.put("paymentMethod", paymentMethod);
    }
}
