package via.rider.frontend.error;

import via.rider.infra.frontend.error.APIError;

/** Sign-up with an email address the server doubts; the rider may confirm it. */
public class SuspiciousEmail extends APIError {
    public SuspiciousEmail(String message) {
        super(message);
    }
}
