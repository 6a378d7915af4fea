/*
 * Static helpers the state-machine handlers share: they read the current credentials, city and
 * client info for requests, send results back into the shared machine as events, and take the trip
 * out of a state.
 */
package via.rider.statemachine.eventhandlers;

import via.rider.ViaRiderApplication;
import via.rider.contracts.CorePayloadProvider;
import via.rider.frontend.entity.auth.WhoAmI;
import via.rider.frontend.entity.clientinfo.ClientInfo;
import via.rider.frontend.entity.location.LocationInfo;
import via.rider.managers.SessionManager;
import via.rider.repository.CityRepository;
import via.rider.statemachine.StateMachineProvider;
import via.rider.statemachine.payload.CorePayload;
import via.statemachine.Event;
import via.statemachine.State;

/** What the event handlers share: the request context, and replies sent back in as events. */
abstract class HandlerSupport {
    /**
     * Null when the session holds no credentials.
     */
    static WhoAmI whoAmI() {
        return SessionManager.getInstance().getCredentials().orElse(null);
    }

    /**
     * Null when no city is stored.
     */
    static Long cityId() {
        LocationInfo city = new CityRepository(ViaRiderApplication.getInstance()).getCity();
        return city == null ? null : city.getCityId();
    }

    static ClientInfo client() {
        return new ClientInfo(ViaRiderApplication.getInstance());
    }

    /**
     * Goes through StateMachineProvider, so a reply that arrives later is handled against whatever
     * state the machine holds by then.
     */
    static void dispatch(Class<? extends Event> event, Object payload) {
        StateMachineProvider.getInstance().dispatch(event, payload);
    }

    /**
     * Null when the state's payload does not provide a CorePayload; callers that dereference it
     * must check the state first.
     */
    static CorePayload core(State state) {
        return state.getPayload() instanceof CorePayloadProvider ? ((CorePayloadProvider) state.getPayload()).getCorePayload() : null;
    }
}
