/*
 * Builds the legal_link_click analytics event with the source screen, the link's id and its URL.
 */
package via.rider.analytics.logs.support;

import via.rider.tracking.AnalyticsLog;

public class LegalLinkClick extends AnalyticsLog {
    public LegalLinkClick(String accessFromScreen, String linkId, String url) {
        super("legal_link_click");
        put("access_from_screen", accessFromScreen);
        put("link_id", linkId);
        put("url", url);
    }
}
