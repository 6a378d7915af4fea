/*
 * Builds the contact_support_action_click analytics event from the screen it was opened from, the
 * contact option, the sub-service and an is-default flag passed as a string.
 */
package via.rider.analytics.logs.support;

import via.rider.tracking.AnalyticsLog;

public class ContactSupportActionClick extends AnalyticsLog {
    public ContactSupportActionClick(String accessFromScreen, String contactOption, String subService, String isDefault) {
        super("contact_support_action_click");
        put("access_from_screen", accessFromScreen);
        put("contact_option", contactOption);
        put("sub_service", subService);
        put("is_default", isDefault);
    }
}
