package via.rider.eventbus.event;

/** How many upcoming prescheduled rides the rider has. */
public class JourneysCountEvent {
    private final int count;

    public JourneysCountEvent(int count) {
        this.count = count;
    }
}
