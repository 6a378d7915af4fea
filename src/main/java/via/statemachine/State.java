package via.statemachine;

/** A state of a state machine, holding the data the screen shows in it. */
public class State<P> {
    private final P payload;

    public State(P payload) {
        this.payload = payload;
    }

    public P getPayload() {
        return payload;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName();
    }
}
