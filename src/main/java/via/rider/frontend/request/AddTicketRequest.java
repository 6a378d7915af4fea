package via.rider.frontend.request;

import via.rider.frontend.entity.auth.WhoAmI;
import via.rider.frontend.entity.clientinfo.ClientInfo;
import via.rider.frontend.response.GetTicketsResponse;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

/** Adds a ticket bought elsewhere to the rider's tickets, by its code; the reply is the rider's tickets. */
public class AddTicketRequest extends RiderBaseRequest<GetTicketsResponse> {
    public AddTicketRequest(WhoAmI whoAmI, Long cityId, ClientInfo clientDetails, String code,
                            ResponseListener<GetTicketsResponse> listener, ErrorListener errorListener) {
        super("tickets/add", whoAmI, cityId, clientDetails, GetTicketsResponse.class, listener, errorListener);
        params.put("code", code);
    }
}
