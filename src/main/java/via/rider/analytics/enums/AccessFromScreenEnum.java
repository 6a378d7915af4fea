package via.rider.analytics.enums;

import java.util.Locale;

/**
 * The screen an action started from; its analytics value is the name in snake case (SignUpInfo: "sign_up_info").
 */
public enum AccessFromScreenEnum {
    Account, Billing, InRide, Login, MyNextJourneys, NotAvailable, PhoneNumberScreen, Proposal, RideCredit,
    SchedulePicker, SetDropoff, SetPickup, SideMenu, SignUp, SignUpInfo, SmsVerification, SupportCenter, WaitForRide;

    public String getValue() {
        return name().replaceAll("([a-z])([A-Z])", "$1_$2").toLowerCase(Locale.ROOT);
    }
}
