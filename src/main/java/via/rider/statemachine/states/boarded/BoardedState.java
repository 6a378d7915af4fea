/*
 * State for a boarded ride, passing its RidePayload straight through to State.
 */
package via.rider.statemachine.states.boarded;

import via.rider.statemachine.payload.RidePayload;
import via.statemachine.State;

/** The rider is on board. */
public class BoardedState extends State<RidePayload> {
    public BoardedState(RidePayload payload) {
        super(payload);
    }
}
