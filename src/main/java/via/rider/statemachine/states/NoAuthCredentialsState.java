package via.rider.statemachine.states;

import via.rider.infra.frontend.error.APIError;
import via.statemachine.State;

/** The session ended (the payload is the error that said so); the rider must log in again. */
public class NoAuthCredentialsState extends State<APIError> {
    public NoAuthCredentialsState(APIError payload) {
        super(payload);
    }
}
