/*
 * Builds the payments/info call from the provider type, method type, payment action and a
 * free-form tag, plus the price and currency when a payment is given. The base constructor adds
 * the rider, city and client fields, and the reply is parsed as PaymentInfo.
 */
package via.rider.frontend.request;

import via.rider.frontend.entity.auth.WhoAmI;
import via.rider.frontend.entity.clientinfo.ClientInfo;
import via.rider.frontend.entity.payment.PaymentInfo;
import via.rider.frontend.entity.payment.PaymentMethodType;
import via.rider.frontend.entity.payment.PaymentProviderType;
import via.rider.frontend.entity.purchase.PaymentAction;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;
import via.rider.model.payments.PaymentRequest;

/** Asks for the payment info a provider needs to pay (or set up) a payment method for an action. */
public class GetPaymentInfoRequest extends RiderBaseRequest<PaymentInfo> {
    public GetPaymentInfoRequest(WhoAmI whoAmI, Long cityId, ClientInfo clientDetails, PaymentProviderType providerType,
                                 PaymentMethodType methodType, PaymentAction action, PaymentRequest payment, String tag,
                                 ResponseListener<PaymentInfo> listener, ErrorListener errorListener) {
        super("payments/info", whoAmI, cityId, clientDetails, PaymentInfo.class, listener, errorListener);
        params.put("paymentProviderType", providerType);
        params.put("paymentMethodType", methodType);
        params.put("paymentAction", action);
        // With no payment, the priceInCents and currency keys are left out entirely. A payment of
        // 1250 cents adds priceInCents 1250 and that payment's currency.
        if (payment != null) {
            params.put("priceInCents", payment.getPriceInCents());
            params.put("currency", payment.getCurrency());
        }
        // tag is put whether or not a payment was given, and may be null.
        params.put("tag", tag);
    }
}
