/*
 * Builds the tickets/list call from only the rider, city and client fields that the base
 * constructor puts, with no filter of its own. The reply is parsed as GetTicketsResponse.
 */
package via.rider.frontend.request;

import via.rider.frontend.entity.auth.WhoAmI;
import via.rider.frontend.entity.clientinfo.ClientInfo;
import via.rider.frontend.response.GetTicketsResponse;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

/** Asks for the tickets the rider owns. */
public class GetTicketsRequest extends RiderBaseRequest<GetTicketsResponse> {
    public GetTicketsRequest(WhoAmI whoAmI, Long cityId, ClientInfo clientDetails, ResponseListener<GetTicketsResponse> listener,
                             ErrorListener errorListener) {
        super("tickets/list", whoAmI, cityId, clientDetails, GetTicketsResponse.class, listener, errorListener);
    }
}
