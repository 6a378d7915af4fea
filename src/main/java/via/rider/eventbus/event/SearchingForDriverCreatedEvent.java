package via.rider.eventbus.event;

/** The searching-for-driver screen opened. */
public class SearchingForDriverCreatedEvent {
}
