/*
 * Builds the profile-save call. The endpoint path, identity, city, client details, response type
 * and listeners go to the parent request, and the profile object is then attached.
 */
package via.rider.frontend.request;

import via.rider.frontend.entity.auth.WhoAmI;
import via.rider.frontend.entity.clientinfo.ClientInfo;
import via.rider.frontend.entity.rider.RiderProfile;
import via.rider.frontend.response.UpdateProfileResponse;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

/** Saves the rider's name and contact details. */
public class UpdateProfileRequest extends RiderBaseRequest<UpdateProfileResponse> {
    public UpdateProfileRequest(WhoAmI whoAmI, Long cityId, RiderProfile riderProfile, ClientInfo clientDetails,
                                ResponseListener<UpdateProfileResponse> listener, ErrorListener errorListener) {
        super("account/rider/profile/update", whoAmI, cityId, clientDetails, UpdateProfileResponse.class, listener, errorListener);
        // params is the parent's map, so entries can only be added after super(...) has run. The
        // whole profile object goes under the single key "riderProfile".
        params.put("riderProfile", riderProfile);
    }
}
