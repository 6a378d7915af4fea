package via.rider.frontend.error;

import via.rider.infra.frontend.error.APIError;

/** An unexpected server failure, with the uuid under which the server logged it. */
public class TException extends APIError {
    private String uuid;

    public TException(String message) {
        super(message);
    }

    public String getUuid() {
        return uuid;
    }
}
