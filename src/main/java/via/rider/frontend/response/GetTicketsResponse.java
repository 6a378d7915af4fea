/*
 * Read-only holder of a ticket list; the getter returns the list itself, not a copy.
 */
package via.rider.frontend.response;

import java.util.List;

import via.rider.frontend.entity.rider.tickets.TicketInfo;

/** The rider's tickets. */
public class GetTicketsResponse {
    private List<TicketInfo> tickets;

    public List<TicketInfo> getTickets() {
        return tickets;
    }
}
