package via.rider.analytics.logs.authentication;

import via.rider.tracking.AnalyticsLog;

public class LoginScreenImpressionAnalyticsLog extends AnalyticsLog {
    /** The screen the login (or sign-up) screen was opened from; passed between screens as an extra. */
    public enum LoginScreenEntryPoint { SignUp, SmsVerification, PhoneNumberScreen, WelcomeScreen, LoginScreen, ForgotPassword, Unavailable }

    public LoginScreenImpressionAnalyticsLog(String flowType, LoginScreenEntryPoint entryPoint) {
        super("login_screen_impression");
        put("flow_type", flowType);
        put("entry_point", entryPoint);
    }
}
