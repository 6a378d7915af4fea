/*
 * On each state change it logs a custom analytics event named "map_state_" plus the new state's
 * simple class name, after the base class handles the change. Transient states are skipped; for
 * example, entering SetOriginState logs map_state_SetOriginState.
 */
package via.rider.viewmodel;

import via.rider.infra.analytics.AnalyticsLogger;
import via.statemachine.State;
import via.statemachine.TransientState;

/** Reports each screen state the rider reaches to analytics. */
public class TrackingViewModel extends RiderViewModel {
    @Override
    public void onStateChanged(State newState, State oldState) {
        super.onStateChanged(newState, oldState);
        if (!(newState instanceof TransientState)) AnalyticsLogger.logCustomEvent("map_state_" + newState.getClass().getSimpleName());
    }
}
