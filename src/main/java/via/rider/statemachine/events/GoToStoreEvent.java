/*
 * Event with an untyped Object payload; only its class distinguishes it.
 */
package via.rider.statemachine.events;

import via.statemachine.Event;

public class GoToStoreEvent extends Event<Object> {
}
