/*
 * Builds the call that asks whether the rider may switch to a new phone number. The shared parent
 * takes the endpoint, identity, city and client details, and the number and its PhoneDetails go in
 * as two separate params.
 */
package via.rider.frontend.request;

import via.rider.frontend.entity.person.PhoneDetails;
import via.rider.frontend.entity.auth.WhoAmI;
import via.rider.frontend.entity.clientinfo.ClientInfo;
import via.rider.frontend.response.NewPhoneValidResponse;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

/** Checks that the rider may change to the new phone number, and whether it must be verified. */
public class ValidateNewPhoneRequest extends RiderBaseRequest<NewPhoneValidResponse> {
    public ValidateNewPhoneRequest(WhoAmI whoAmI, ClientInfo clientDetails, Long cityId, String phoneNumber, PhoneDetails phoneDetails,
            ResponseListener<NewPhoneValidResponse> listener, ErrorListener errorListener) {
        // super receives cityId before clientDetails, the parent's own order. This constructor's
        // parameters list clientDetails first, unlike its sibling requests, so swapped arguments
        // are easy to miss.
        super("account/rider/phone/validate_new", whoAmI, cityId, clientDetails, NewPhoneValidResponse.class, listener, errorListener);
        params.put("phoneNumber", phoneNumber);
        params.put("phoneDetails", phoneDetails);
    }
}
