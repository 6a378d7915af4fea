package via.rider.statemachine.states.interfaces;

/** A state where the rider types an address. */
public interface EditIdleAddressStateInterface {
}
