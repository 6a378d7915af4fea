/*
 * Event with an untyped Object payload; handlers match on the class alone.
 */
package via.rider.statemachine.events;

import via.statemachine.Event;

public class ClickApiErrorDialogButtonEvent extends Event<Object> {
}
