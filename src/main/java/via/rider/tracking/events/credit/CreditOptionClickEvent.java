/*
 * Records a tap on a credit option; the action is written as its text value, so a null action
 * throws NullPointerException.
 */
package via.rider.tracking.events.credit;

import via.rider.tracking.AnalyticsLog;

public class CreditOptionClickEvent extends AnalyticsLog {
    public CreditOptionClickEvent(String section, int position, long optionId, CreditOptionAction action) {
        super("credit_option_click");
        put("section", section);
        put("position", position);
        put("option_id", optionId);
        put("action", action.getValue());
    }
}
