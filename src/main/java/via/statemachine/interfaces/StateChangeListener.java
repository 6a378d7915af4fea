/*
 * Callback given the new state first and then the state it replaced.
 */
package via.statemachine.interfaces;

import via.statemachine.State;

public interface StateChangeListener {
    void onStateChanged(State newState, State oldState);
}
