package via.rider.frontend.error;

import via.rider.infra.frontend.error.APIError;

/** Phone verification failed because of the rider's input (a wrong code, or an illegal phone number). */
public class PhoneVerificationUserError extends APIError {
    private Boolean illegalPhone;

    public PhoneVerificationUserError(String message) {
        super(message);
    }

    public Boolean isIllegalPhone() {
        return illegalPhone;
    }
}
