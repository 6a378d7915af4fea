/*
 * Records that the missing-agreements dialog was shown, with the source screen's snake-case value
 * and a caller-built string naming the missing agreements.
 */
package via.rider.analytics.logs.agreements;

import via.rider.analytics.enums.AccessFromScreenEnum;
import via.rider.tracking.AnalyticsLog;

public class AgreementMissingDialogImpressionAnalyticsLog extends AnalyticsLog {
    public AgreementMissingDialogImpressionAnalyticsLog(AccessFromScreenEnum accessFromScreen, String missingAgreements) {
        super("agreement_missing_dialog_impression");
        put("access_from_screen", accessFromScreen.getValue());
        put("missing_agreements", missingAgreements);
    }
}
