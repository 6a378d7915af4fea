package via.rider.frontend.entity.verification;

/** How the verification code reaches the rider. */
public enum VerificationType {
    SMS, CALL
}
