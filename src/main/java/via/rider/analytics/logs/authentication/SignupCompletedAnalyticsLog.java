/*
 * Builds the signup_completed analytics event from the phone-verification flow and the source,
 * plus whether a web payment processor is used and whether the rider is logged in.
 */
package via.rider.analytics.logs.authentication;

import via.rider.model.PhoneVerificationFlow;
import via.rider.tracking.AnalyticsLog;

public class SignupCompletedAnalyticsLog extends AnalyticsLog {
    public SignupCompletedAnalyticsLog(PhoneVerificationFlow flow, String source, boolean isWebPaymentProcessor,
                                       boolean isLoggedIn) {
        super("signup_completed");
        put("flow", flow);
        put("source", source);
        put("web_payment_processor", isWebPaymentProcessor);
        put("logged_in", isLoggedIn);
    }
}
