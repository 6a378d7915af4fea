package via.rider.frontend.response;

import java.util.List;

/** The rider's tickets by type. */
public class GetTicketsResponse {
    private List<TicketLine> tickets;

    public List<TicketLine> getTickets() {
        return tickets;
    }

    public static class TicketLine {
        private String name;
        private int count;

        @Override
        public String toString() {
            return count + " × " + name;
        }
    }
}
