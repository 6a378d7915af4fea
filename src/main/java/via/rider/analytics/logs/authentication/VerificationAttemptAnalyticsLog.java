/*
 * Builds the verification_attempt analytics event from one verification result, adding whether the
 * rider triggered it, the flow, source and verification type, and the web-payment and logged-in
 * flags.
 */
package via.rider.analytics.logs.authentication;

import via.rider.frontend.entity.verification.VerificationType;
import via.rider.model.PhoneVerificationFlow;
import via.rider.tracking.AnalyticsLog;

/** A submitted verification code; only its length is recorded. */
public class VerificationAttemptAnalyticsLog extends AnalyticsLog {
    public VerificationAttemptAnalyticsLog(boolean success, boolean triggeredByRider, PhoneVerificationFlow flow, String code,
                                           String source, VerificationType verificationType,
                                           boolean isWebPaymentProcessor, boolean isLoggedIn) {
        super("verification_attempt");
        put("success", success);
        put("triggered_by_rider", triggeredByRider);
        put("flow", flow);
        // A null code counts as length 0, so a missing code and an empty one log the same value; a
        // six-character code logs 6.
        put("code_length", code == null ? 0 : code.length());
        put("source", source);
        put("verification_type", verificationType);
        put("web_payment_processor", isWebPaymentProcessor);
        put("logged_in", isLoggedIn);
    }
}
