package mvvm.core;

import via.statemachine.State;

/** The state of a machine before its first event. */
public class EmptyState extends State<Object> {
    public EmptyState() {
        super(null);
    }
}
