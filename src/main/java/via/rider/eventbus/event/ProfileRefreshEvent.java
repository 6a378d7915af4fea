package via.rider.eventbus.event;

/** The rider's account or profile was fetched or changed: screens showing it redraw. */
public class ProfileRefreshEvent {
}
