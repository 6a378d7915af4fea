package via.rider.activities.tickets;

/** Which page of the web tickets the backend prepares: the rider's tickets, buying tickets, adding one. */
public enum WebTicketsStage {
    RIDER_TICKETS("rider_tickets"), PURCHASE_TICKETS("purchase_tickets"), ADD_TICKET("add_ticket");

    private final String stage;

    WebTicketsStage(String stage) {
        this.stage = stage;
    }

    public String getStage() {
        return stage;
    }
}
