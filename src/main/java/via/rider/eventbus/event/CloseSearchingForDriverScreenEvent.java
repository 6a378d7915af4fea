package via.rider.eventbus.event;

/** The searching-for-driver screen should close. */
public class CloseSearchingForDriverScreenEvent {
}
