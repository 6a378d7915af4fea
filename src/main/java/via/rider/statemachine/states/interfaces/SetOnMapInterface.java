package via.rider.statemachine.states.interfaces;

/** A state where the rider places a point by moving the map, with the address sheet out of the way. */
public interface SetOnMapInterface {
}
