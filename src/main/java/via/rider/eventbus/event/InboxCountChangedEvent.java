package via.rider.eventbus.event;

/** Posted on the app event bus when the inbox's messages or unread count change. */
public class InboxCountChangedEvent {
}
