/*
 * Base for legal-link click events. Each one carries the entry point, stored as the enum constant
 * itself.
 */
package via.rider.analytics.logs.agreements;

import via.rider.tracking.AnalyticsLog;

public abstract class BaseLegalAgreementsAnalyticsLog extends AnalyticsLog {
    public enum EntryPoint { SignUp }

    protected BaseLegalAgreementsAnalyticsLog(String name, EntryPoint entryPoint) {
        super(name);
        put("entry_point", entryPoint);
    }
}
