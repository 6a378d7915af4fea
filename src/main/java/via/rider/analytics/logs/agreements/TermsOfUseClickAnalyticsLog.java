/*
 * Logs a terms-of-use tap as terms_of_use_click, together with its entry point.
 */
package via.rider.analytics.logs.agreements;

public class TermsOfUseClickAnalyticsLog extends BaseLegalAgreementsAnalyticsLog {
    public TermsOfUseClickAnalyticsLog(EntryPoint entryPoint) {
        super("terms_of_use_click", entryPoint);
    }
}
