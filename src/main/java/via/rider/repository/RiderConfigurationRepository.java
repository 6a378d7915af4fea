package via.rider.repository;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.io.IOException;
import java.util.HashMap;

import via.rider.frontend.entity.configuration.AppConfigurationMap;
import via.rider.frontend.entity.rider.configurations.SupportConfigurations;
import via.rider.frontend.entity.ride.recurring.DisplayStatusInfo;
import via.rider.frontend.entity.rider.dynamicmenu.MenuMetadata;
import via.rider.frontend.entity.rider.configurations.PhoneVerificationConfigurations;
import via.rider.frontend.entity.rider.configurations.SignUpConfigurations;
import via.rider.frontend.response.GetRiderConfigurationResponse;
import via.rider.infra.frontend.BaseRequest;

/** The last rider configuration the service sent, kept in SharedPreferences; its parts are null until then. */
public class RiderConfigurationRepository {
    private static final String KEY_CONFIGURATION = "configuration";
    private final SharedPreferences preferences;
    private final Context context;

    private RiderConfigurationRepository(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences("rider_configuration", Context.MODE_PRIVATE);
        this.context = context.getApplicationContext();
    }

    public static RiderConfigurationRepository getInstance(Context context) {
        return new RiderConfigurationRepository(context);
    }

    public void save(GetRiderConfigurationResponse configuration) {
        try {
            preferences.edit().putString(KEY_CONFIGURATION, BaseRequest.MAPPER.writeValueAsString(configuration)).apply();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private GetRiderConfigurationResponse get() {
        String json = preferences.getString(KEY_CONFIGURATION, null);
        try {
            return json == null ? new GetRiderConfigurationResponse() : BaseRequest.MAPPER.readValue(json, GetRiderConfigurationResponse.class);
        } catch (IOException e) {
            return new GetRiderConfigurationResponse();
        }
    }

    /** The ride statuses the app can show, by status type. */
    public HashMap<String, DisplayStatusInfo> getDisplayStatusMap() {
        return get().getDisplayStatusMap();
    }

    public AppConfigurationMap getAppConfigurationMap() {
        return get().getAppConfigurationMap();
    }

    public GetRiderConfigurationResponse getRiderConfiguration() {
        return get();
    }

    public SignUpConfigurations getSignUpConfigurations() {
        return get().getSignUpConfigurations();
    }

    public PhoneVerificationConfigurations getPhoneVerificationConfigurations() {
        return get().getPhoneVerificationConfigurations();
    }

    public String getPrivacyPolicyLink() {
        return get().getPrivacyPolicyLink();
    }

    public String getTermsOfUseLink() {
        return get().getTermsOfUseLink();
    }

    /** The support centre's header, contacts and legal links. */
    public SupportConfigurations getContactSupportConfigurations() {
        return get().getContactSupportConfigurations();
    }

    /**
     * Applies the configuration's new-booking-UI setting: the map screen with the trip state machine
     * (unless the configuration turns it off) from the next start of the map, through the pending flag
     * that AppPreferences promotes.
     */
    public void setNBUIConfigurations() {
        AppConfigurationMap map = getAppConfigurationMap();
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean("PREF_KEY_TEMP_TRIP_STATE_MACHINE_ENABLED", map == null || !Boolean.FALSE.equals(map.isNewBookingUi())).apply();
    }

    /** The side menu the service configured; null for the standard menu. */
    public MenuMetadata getMenuMetadata() {
        return get().getMenuMetadata();
    }
}
