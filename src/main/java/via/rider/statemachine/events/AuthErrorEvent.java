package via.rider.statemachine.events;

import via.rider.infra.frontend.error.APIError;
import via.statemachine.Event;

/** A request failed because the session ended. */
public class AuthErrorEvent extends Event<APIError> {
}
