package via.rider.frontend.error;

import via.rider.infra.frontend.error.APIError;

/** Sign-up with an email or phone that already has an account. */
public class AccountExistsError extends APIError {
    public AccountExistsError(String message) {
        super(message);
    }
}
