package via.rider.frontend.response;

import java.util.HashMap;

import via.rider.frontend.entity.configuration.AppConfigurationMap;
import via.rider.frontend.entity.ride.recurring.DisplayStatusInfo;

/** The service's configuration for the rider's app. */
public class GetRiderConfigurationResponse {
    private HashMap<String, DisplayStatusInfo> displayStatusMap;
    private AppConfigurationMap appConfigurationMap;

    public HashMap<String, DisplayStatusInfo> getDisplayStatusMap() {
        return displayStatusMap;
    }

    public AppConfigurationMap getAppConfigurationMap() {
        return appConfigurationMap;
    }
}
