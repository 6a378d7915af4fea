/*
 * Builds the share/configurations call through the short base constructor. It puts whoAmI and
 * cityId itself, with no clientDetails key, plus a map of display parameters; the reply is parsed
 * as GetShareConfigurationsResponse.
 */
package via.rider.frontend.request;

import java.util.Map;

import via.rider.frontend.entity.auth.WhoAmI;
import via.rider.frontend.response.GetShareConfigurationsResponse;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

/** The referral share messages and the follow-us pages for the rider's city. */
public class ShareConfigurationsRequest extends RiderBaseRequest<GetShareConfigurationsResponse> {
    public ShareConfigurationsRequest(WhoAmI whoAmI, Long cityId, Map<String, Integer> displayParams,
                                      ResponseListener<GetShareConfigurationsResponse> listener, ErrorListener errorListener) {
        super("share/configurations", GetShareConfigurationsResponse.class, listener, errorListener);
        params.put("whoAmI", whoAmI);
        params.put("cityId", cityId);
        // displayParams is put by reference, so later changes to the map may show up in the
        // request.
        params.put("displayParams", displayParams);
    }
}
