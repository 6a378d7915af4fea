package via.rider.frontend.request;

import java.util.List;

import via.rider.frontend.entity.auth.WhoAmI;
import via.rider.frontend.entity.person.ContactDetails;
import via.rider.frontend.entity.person.PersonName;
import via.rider.frontend.entity.rider.ExternalLoginDetails;
import via.rider.frontend.entity.rider.configurations.Agreement;
import via.rider.frontend.response.CheckNewAccountValidResponse;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

/**
 * Asks whether an account may be created with these details (email free and plausible, phone free),
 * and what sign-up still needs. overrideBlockSignup lets an outside login reuse an email that has an account.
 */
public class CheckNewAccountValidRequest extends RiderBaseRequest<CheckNewAccountValidResponse> {
    public CheckNewAccountValidRequest(ContactDetails contactDetails, String password, PersonName personName, WhoAmI whoAmI, Long cityId,
                                       ExternalLoginDetails externalLoginDetails, boolean overrideBlockSignup, List<Agreement> approvedAgreements,
                                       ResponseListener<CheckNewAccountValidResponse> listener, ErrorListener errorListener, String analyticsSessionId) {
        super("account/rider/validate", whoAmI, cityId, null, CheckNewAccountValidResponse.class, listener, errorListener);
        params.put("contactDetails", contactDetails);
        params.put("password", password);
        params.put("personName", personName);
        params.put("externalLoginDetails", externalLoginDetails);
        params.put("overrideBlockSignup", overrideBlockSignup);
        params.put("approvedAgreements", approvedAgreements);
        params.put("analyticsSessionId", analyticsSessionId);
    }
}
