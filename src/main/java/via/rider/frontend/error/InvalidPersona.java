package via.rider.frontend.error;

import via.rider.infra.frontend.error.APIError;

/** The persona (profile) named in the request is not valid. */
public class InvalidPersona extends APIError {
    public InvalidPersona(String message) {
        super(message);
    }
}
