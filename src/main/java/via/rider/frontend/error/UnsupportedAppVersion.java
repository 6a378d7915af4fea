package via.rider.frontend.error;

import via.rider.infra.frontend.error.APIError;

/** This app version is too old for the server. */
public class UnsupportedAppVersion extends APIError {
    public UnsupportedAppVersion(String message) {
        super(message);
    }
}
