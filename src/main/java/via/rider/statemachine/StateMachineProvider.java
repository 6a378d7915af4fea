/*
 * Builds the app's single StateMachine lazily, with its logger and the four event handlers, and
 * returns that same instance on every later call.
 */
package via.rider.statemachine;

import mvvm.core.StateMachine;
import via.rider.statemachine.eventhandlers.IdleEventHandler;
import via.rider.statemachine.eventhandlers.ProposalErrorEventHandlerImpl;
import via.rider.statemachine.eventhandlers.ProposalEventHandler;
import via.rider.statemachine.eventhandlers.RideEventHandler;
import via.rider.util.ViaStateMachineLogger;

/** The map screen's state machine, one for the app. */
public final class StateMachineProvider {
    private static StateMachine instance;

    private StateMachineProvider() {
    }

    /**
     * synchronized so that two threads making the first call cannot each build a machine; the
     * handlers are created once, together with it.
     */
    public static synchronized StateMachine getInstance() {
        if (instance == null) {
            instance = new StateMachine(new ViaStateMachineLogger(), new IdleEventHandler(), new ProposalEventHandler(),
                    new ProposalErrorEventHandlerImpl(), new RideEventHandler());
        }
        return instance;
    }
}
