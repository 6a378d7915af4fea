package via.rider.frontend.error;

import via.rider.infra.frontend.error.APIError;

/** Phone verification failed for a reason other than the rider's input. */
public class PhoneVerificationGeneralError extends APIError {
    public PhoneVerificationGeneralError(String message) {
        super(message);
    }
}
