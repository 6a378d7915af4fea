package via.rider.statemachine.events.activity;

import via.statemachine.Event;

/** The keyboard opened (true) or closed. */
public class KeyboardVisibilityChangeEvent extends Event<Boolean> {
}
