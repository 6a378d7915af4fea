package via.rider.frontend.entity.rider.tickets;

import java.io.Serializable;

/** A rider's ticket, shown as the image at its url. */
public class TicketInfo implements Serializable {
    public String url;
}
