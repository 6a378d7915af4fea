package via.rider.frontend.response;

/** A new phone number may be used; whether it must be verified by SMS first. */
public class NewPhoneValidResponse {
    private boolean shouldVerifyPhone;
    private String message;

    public boolean isShouldVerifyPhone() {
        return shouldVerifyPhone;
    }

    public String getMessage() {
        return message;
    }
}
