/*
 * Records the account screen being shown, with the screen it was opened from and the rider's
 * active sub-services, both as strings the caller formats.
 */
package via.rider.analytics.logs.account;

import via.rider.tracking.AnalyticsLog;

public class AccountScreenImpressionAnalyticsLog extends AnalyticsLog {
    public AccountScreenImpressionAnalyticsLog(String accessFromScreen, String activeSubServices) {
        super("account_screen_impression");
        put("access_from_screen", accessFromScreen);
        put("active_sub_services", activeSubServices);
    }
}
