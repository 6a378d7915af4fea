package via.rider.model;

import android.view.View;

import bubble.dan.R;

/** The side menu's rows by what they open; the type is the menu configuration's name for it. */
public enum NavigationDrawerItem {
    EDIT_PROFILE("edit_profile", R.string.menu_profile), FAVORITES("favorites", R.string.menu_favorites),
    PROMO_CODES("promo_codes", R.string.menu_promo_codes), SHARE("share", R.string.menu_share),
    FREE_RIDES("free_rides", R.string.menu_free_rides), RIDE_CREDIT("ride_credit", R.string.menu_ride_credit),
    VIAPASS("viapass", R.string.menu_viapass), BILLING("billing", R.string.menu_billing),
    RIDE_HISTORY("ride_history", R.string.menu_ride_history), INBOX("inbox", R.string.menu_inbox),
    SCHEDULED_RIDES("scheduled_rides", R.string.menu_scheduled_rides), FEEDBACK("feedback", R.string.menu_feedback),
    HELP_CENTER("help_center", R.string.menu_help_center), CONTACT_US("contact_us", R.string.menu_contact_us),
    EXTERNAL_APP_LINK("external_app_link", R.string.menu_external_app), URL("url", R.string.menu_url),
    TICKETS("tickets", R.string.menu_tickets), CONCESSION_VISUALIZATION("concession_visualization", R.string.menu_concessions),
    WEB_TICKETS("web_tickets", R.string.menu_tickets), PURCHASE_WEB_TICKETS("purchase_web_tickets", R.string.menu_purchase_tickets),
    SCAN_TICKET("scan_ticket", R.string.menu_scan_ticket), MANUAL_TICKET("manual_ticket", R.string.menu_manual_ticket);

    private final String type;
    private final int labelRes;

    NavigationDrawerItem(String type, int labelRes) {
        this.type = type;
        this.labelRes = labelRes;
    }

    public String getType() {
        return type;
    }

    public int getLabelRes() {
        return labelRes;
    }

    /** The placeholder icon shown until (or instead of) the configured one. */
    public int getIconDrawableId() {
        return R.drawable.ic_menu_item;
    }

    /** Rows get no fixed view id; they are found by their type (the tag). */
    public int getViewId() {
        return View.NO_ID;
    }

    public static NavigationDrawerItem fromType(String type) {
        for (NavigationDrawerItem item : values()) {
            if (item.type.equals(type)) return item;
        }
        return null;
    }
}
