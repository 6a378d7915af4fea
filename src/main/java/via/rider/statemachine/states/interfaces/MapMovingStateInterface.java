package via.rider.statemachine.states.interfaces;

/** A state while the map's camera moves. */
public interface MapMovingStateInterface {
}
