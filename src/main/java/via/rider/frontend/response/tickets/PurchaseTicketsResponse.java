package via.rider.frontend.response.tickets;

/** A completed ticket purchase: the id the backend keeps it under. */
public class PurchaseTicketsResponse {
    private String uuid;

    public String getUuid() {
        return uuid;
    }
}
