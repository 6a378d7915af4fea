/*
 * Records a tap on an agreement's info. It logs the source screen as its snake-case value and the
 * agreement's id.
 */
package via.rider.analytics.logs.agreements;

import via.rider.analytics.enums.AccessFromScreenEnum;
import via.rider.frontend.entity.rider.configurations.Agreement;
import via.rider.tracking.AnalyticsLog;

public class AgreementInfoClickAnalyticsLog extends AnalyticsLog {
    public AgreementInfoClickAnalyticsLog(AccessFromScreenEnum accessFromScreen, Agreement agreement) {
        super("agreement_info_click");
        put("access_from_screen", accessFromScreen.getValue());
        put("agreement_id", agreement.getId());
    }
}
