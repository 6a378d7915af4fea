package via.rider.frontend.error;

import via.rider.infra.frontend.error.APIError;

/** The rider's contact details (email, phone, password) were refused. */
public class ContactDataInvalid extends APIError {
    public ContactDataInvalid(String message) {
        super(message);
    }
}
