/*
 * Builds the sms_verification_sent analytics event, recording whether this send is a resend along
 * with the verification type, the phone-verification flow and the source string given by the
 * caller.
 */
package via.rider.analytics.logs.authentication;

import via.rider.frontend.entity.verification.VerificationType;
import via.rider.model.PhoneVerificationFlow;
import via.rider.tracking.AnalyticsLog;

public class SmsVerificationSentAnalyticsLog extends AnalyticsLog {
    public SmsVerificationSentAnalyticsLog(boolean isResend, VerificationType verificationType, PhoneVerificationFlow flow,
                                           String source) {
        super("sms_verification_sent");
        put("resend", isResend);
        put("verification_type", verificationType);
        put("flow", flow);
        put("source", source);
    }
}
