/*
 * Pairs an event class with an untyped payload; since the payload is Object, the code that builds
 * the event must cast it to what that event expects.
 */
package via.rider.statemachine.viewaction;

import via.statemachine.Event;

/** The event a dialog button sends, with its payload. */
public class ButtonActionPayload {
    private final Class<? extends Event> eventClass;
    private final Object payload;

    public ButtonActionPayload(Class<? extends Event> eventClass, Object payload) {
        this.eventClass = eventClass;
        this.payload = payload;
    }

    public Class<? extends Event> getEventClass() {
        return eventClass;
    }

    public Object getPayload() {
        return payload;
    }
}
