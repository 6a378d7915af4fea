package via.rider.frontend.entity.configuration;

import java.util.List;

import via.rider.frontend.entity.ride.recurring.NextRidesVisibleTab;

/** How the app's screens are set up for the rider's service. */
public class AppConfigurationMap {
    private List<NextRidesVisibleTab> nextRidesVisibleTabs;

    public List<NextRidesVisibleTab> getNextRidesVisibleTabs() {
        return nextRidesVisibleTabs;
    }
}
