/*
 * Read-only configuration reply covering display statuses, app settings, support contacts, the
 * menu, A/B tests, login integrations, login, sign-up and phone-check settings, and legal links.
 * Its fields are declared in several groups between the getters; all are private with getters
 * only.
 */
package via.rider.frontend.response;

import java.util.HashMap;
import java.util.Map;

import via.rider.frontend.entity.configuration.AppConfigurationMap;
import via.rider.frontend.entity.rider.configurations.SupportConfigurations;
import via.rider.frontend.entity.ride.recurring.DisplayStatusInfo;
import via.rider.frontend.entity.rider.configurations.Integration;
import via.rider.frontend.entity.rider.configurations.LoginConfigurations;
import via.rider.frontend.entity.rider.configurations.PhoneVerificationConfigurations;
import via.rider.frontend.entity.rider.configurations.SignUpConfigurations;
import via.rider.frontend.entity.rider.dynamicmenu.MenuMetadata;

/** The service's configuration for the rider's app. */
public class GetRiderConfigurationResponse {
    /**
     * Typed as the concrete HashMap rather than Map, unlike abTests and integrations, so callers
     * receive a HashMap; its keys are strings.
     */
    private HashMap<String, DisplayStatusInfo> displayStatusMap;
    private AppConfigurationMap appConfigurationMap;
    private SupportConfigurations contactSupportConfigurations;
    private MenuMetadata menuMetadata;

    public HashMap<String, DisplayStatusInfo> getDisplayStatusMap() {
        return displayStatusMap;
    }

    public MenuMetadata getMenuMetadata() {
        return menuMetadata;
    }

    public AppConfigurationMap getAppConfigurationMap() {
        return appConfigurationMap;
    }

    /**
     * The values are Boolean objects, so looking up a test that is absent returns null rather than
     * false. Unboxing that result straight into a boolean throws.
     */
    private Map<String, Boolean> abTests;

    /** The A/B test flags that are on or off for the rider, by name. */
    public Map<String, Boolean> getAbTests() {
        return abTests;
    }

    /**
     * Keyed by service name; getIntegrations returns the map itself, not a copy.
     */
    private Map<String, Integration> integrations;
    private LoginConfigurations loginConfigurations;
    private SignUpConfigurations signUpConfigurations;
    private PhoneVerificationConfigurations phoneVerificationConfigurations;
    /**
     * Both links are plain strings from the reply; nothing here validates them.
     */
    private String privacyPolicyLink;
    private String termsOfUseLink;

    /** The outside login services, by name ("IDM_GOOGLE" for Google). */
    public Map<String, Integration> getIntegrations() {
        return integrations;
    }

    public LoginConfigurations getLoginConfigurations() {
        return loginConfigurations;
    }

    public SignUpConfigurations getSignUpConfigurations() {
        return signUpConfigurations;
    }

    public PhoneVerificationConfigurations getPhoneVerificationConfigurations() {
        return phoneVerificationConfigurations;
    }

    public String getPrivacyPolicyLink() {
        return privacyPolicyLink;
    }

    public String getTermsOfUseLink() {
        return termsOfUseLink;
    }

    public SupportConfigurations getContactSupportConfigurations() {
        return contactSupportConfigurations;
    }
}
