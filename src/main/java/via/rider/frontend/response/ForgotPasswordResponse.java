package via.rider.frontend.response;

/** A temporary password was sent to the rider (by SMS when smsSent). */
public class ForgotPasswordResponse {
    private boolean smsSent;
    private String message;

    public boolean isSmsSent() {
        return smsSent;
    }

    public String getMessage() {
        return message;
    }
}
