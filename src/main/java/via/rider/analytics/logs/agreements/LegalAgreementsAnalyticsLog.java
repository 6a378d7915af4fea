/*
 * Logs a privacy-policy tap as privacy_policy_click, together with its entry point.
 */
package via.rider.analytics.logs.agreements;

public class LegalAgreementsAnalyticsLog extends BaseLegalAgreementsAnalyticsLog {
    public LegalAgreementsAnalyticsLog(EntryPoint entryPoint) {
        super("privacy_policy_click", entryPoint);
    }
}
