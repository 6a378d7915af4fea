package via.rider.frontend.entity.rider.configurations;

import java.io.Serializable;
import java.util.List;

import via.rider.frontend.entity.rider.DisabledAccountFields;

/** An outside login service the rider may log in with: its web login page, or Google's client key. */
public class Integration implements Serializable {
    private String webIntegrationType;
    private String loginUrl;
    private boolean responseCode;
    private String redirectUrl;
    private String loginErrorMessage;
    private String webClientKey;
    private List<DisabledAccountFields> disabledAccountFields;
    private List<HiddenAccountFields> hiddenAccountFields;

    public String getWebIntegrationType() {
        return webIntegrationType;
    }

    public String getLoginUrl() {
        return loginUrl;
    }

    public void setLoginUrl(String loginUrl) {
        this.loginUrl = loginUrl;
    }

    /** The login page answers with a code rather than a form post. */
    public boolean isResponseCode() {
        return responseCode;
    }

    public String getRedirectUrl() {
        return redirectUrl;
    }

    public String getLoginErrorMessage() {
        return loginErrorMessage;
    }

    public String getWebClientKey() {
        return webClientKey;
    }

    public List<DisabledAccountFields> getDisabledAccountFields() {
        return disabledAccountFields;
    }

    public List<HiddenAccountFields> getHiddenAccountFields() {
        return hiddenAccountFields;
    }
}
