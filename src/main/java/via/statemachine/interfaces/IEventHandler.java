package via.statemachine.interfaces;

/**
 * Handles events by methods named after them: an event of class {@code XEvent} goes to
 * {@code State handleX(State currentState, XEvent event)}, which returns the next state, or null to stay.
 */
public interface IEventHandler {
}
