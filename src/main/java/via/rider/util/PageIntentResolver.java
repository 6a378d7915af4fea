/*
 * Maps a page name from a link to an Intent for one of six screens. The inbox, scheduled rides and
 * ride credit screens also need their feature flag set; without it, null comes back, just as for
 * an unknown page. The promo code, subscription id and campaign are only logged and are not put
 * into the intent.
 */
package via.rider.util;

import android.content.Context;
import android.content.Intent;

import via.rider.activities.FavoritesActivity;
import via.rider.activities.HistoryActivity;
import via.rider.activities.InboxActivity;
import via.rider.activities.ProfileActivity;
import via.rider.activities.RideCreditActivity;
import via.rider.activities.nextrides.MyNextJourneysActivity;
import via.rider.infra.logging.ViaLogger;

/** The screen a link's page names, where the rider may open it; null for any other page. */
public class PageIntentResolver {
    private static final ViaLogger logger = ViaLogger.getLogger(PageIntentResolver.class);

    public Intent resolve(Context context, String page, String promoCode, String subscriptionId, String campaign,
                          boolean paymentsEnabled, boolean inboxEnabled, boolean preschedulingAllowed) {
        logger.debug("page " + page + " (promo " + promoCode + ", subscription " + subscriptionId + ", campaign " + campaign + ")");
        Class<?> screen = null;
        // A switch on a String throws NullPointerException when page is null, so callers must pass
        // a name.
        switch (page) {
            case "profile":
                screen = ProfileActivity.class;
                break;
            case "favorites":
                screen = FavoritesActivity.class;
                break;
            case "history":
                screen = HistoryActivity.class;
                break;
            case "inbox":
                // For example, "inbox" with inboxEnabled false gives null, the same as an
                // unrecognised page such as "settings".
                screen = inboxEnabled ? InboxActivity.class : null;
                break;
            case "scheduled_rides":
                screen = preschedulingAllowed ? MyNextJourneysActivity.class : null;
                break;
            case "ride_credit":
                screen = paymentsEnabled ? RideCreditActivity.class : null;
                break;
            default:
                break;
        }
        // The intent carries no extras, only the target screen.
        return screen == null ? null : new Intent(context, screen);
    }
}
