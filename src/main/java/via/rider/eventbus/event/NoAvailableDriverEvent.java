package via.rider.eventbus.event;

/** No driver can take the booked ride; the message says why. */
public class NoAvailableDriverEvent {
    private final String message;

    public NoAvailableDriverEvent(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
