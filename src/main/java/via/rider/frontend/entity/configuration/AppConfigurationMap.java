package via.rider.frontend.entity.configuration;

import java.util.List;

import via.rider.frontend.entity.ride.recurring.NextRidesVisibleTab;

/** How the app's screens are set up for the rider's service. */
public class AppConfigurationMap {
    private List<NextRidesVisibleTab> nextRidesVisibleTabs;
    private Boolean webPaymentProcessor;
    private Boolean newBookingUi;

    public List<NextRidesVisibleTab> getNextRidesVisibleTabs() {
        return nextRidesVisibleTabs;
    }

    /** Payment methods are added on the payment provider's web page rather than a native form. */
    public Boolean isWebPaymentProcessor() {
        return webPaymentProcessor;
    }

    /** The map screen with the trip state machine. */
    public Boolean isNewBookingUi() {
        return newBookingUi;
    }
}
