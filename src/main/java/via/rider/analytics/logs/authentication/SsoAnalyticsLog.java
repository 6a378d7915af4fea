/*
 * Builds the sso_login_success analytics event, tagged with the correlation id, auth id and auth
 * provider the caller passes.
 */
package via.rider.analytics.logs.authentication;

import via.rider.tracking.AnalyticsLog;

public class SsoAnalyticsLog extends AnalyticsLog {
    public SsoAnalyticsLog(String correlationId, String authId, String authProvider) {
        super("sso_login_success");
        put("correlation_id", correlationId);
        put("auth_id", authId);
        put("auth_provider", authProvider);
    }
}
