package via.rider.frontend.entity.verification;

/** Whether the rider confirmed the email address. */
public enum VerificationState {
    VERIFIED, NOT_VERIFIED
}
