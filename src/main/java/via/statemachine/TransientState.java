package via.statemachine;

/** Marks a state the machine passes through while waiting (e.g. for a reply); listeners may skip it. */
public interface TransientState {
}
