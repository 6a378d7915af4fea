package via.rider.frontend.request;

import via.rider.frontend.entity.auth.WhoAmI;
import via.rider.frontend.entity.clientinfo.ClientInfo;
import via.rider.frontend.response.MakePurchaseResponse;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

/** Redeems a promo code for ride credit; the reply is the account with the new balance. */
public class RedeemPromoCodeRequest extends RiderBaseRequest<MakePurchaseResponse> {
    public RedeemPromoCodeRequest(WhoAmI whoAmI, Long cityId, ClientInfo clientDetails, String code,
            ResponseListener<MakePurchaseResponse> listener, ErrorListener errorListener) {
        super("account/credit/promo_code", whoAmI, cityId, clientDetails, MakePurchaseResponse.class, listener, errorListener);
        params.put("code", code);
    }
}
