/*
 * Builds the account/credit/purchase call from the option id, a boxed ride id and the payment
 * method, on top of the rider, city and client fields. The reply is parsed as
 * MakePurchaseResponse, the type RedeemPromoCodeRequest also uses.
 */
package via.rider.frontend.request;

import via.rider.frontend.entity.payment.PaymentMethod;
import via.rider.frontend.entity.auth.WhoAmI;
import via.rider.frontend.entity.clientinfo.ClientInfo;
import via.rider.frontend.response.MakePurchaseResponse;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

/** Buys a ride credit option, paid with the payment method that the payment flow gave. */
public class MakePurchaseRequest extends RiderBaseRequest<MakePurchaseResponse> {
    public MakePurchaseRequest(WhoAmI whoAmI, Long cityId, long optionId, Long rideId, ClientInfo clientDetails, PaymentMethod paymentMethod,
            ResponseListener<MakePurchaseResponse> listener, ErrorListener errorListener) {
        super("account/credit/purchase", whoAmI, cityId, clientDetails, MakePurchaseResponse.class, listener, errorListener);
        // optionId is a primitive long and so is always set, whereas rideId may be null.
        params.put("optionId", optionId);
        params.put("rideId", rideId);
        params.put("paymentMethod", paymentMethod);
    }
}
