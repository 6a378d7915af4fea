package via.rider.frontend.entity.rider.configurations;

import java.util.List;

/** How riders sign up: "otp" (by phone code) or "email_password", hidden fields and the agreements to accept. */
public class SignUpConfigurations {
    private String signUpType;
    private Boolean enableLoginByUsername;
    private List<HiddenAccountFields> hiddenAccountFields;
    private List<Agreement> agreements;
    private String missingAgreementsMessage;

    public String getSignUpType() {
        return signUpType;
    }

    public Boolean isEnableLoginByUsername() {
        return enableLoginByUsername;
    }

    public List<HiddenAccountFields> getHiddenAccountFields() {
        return hiddenAccountFields;
    }

    public List<Agreement> getAgreements() {
        return agreements;
    }

    public String getMissingAgreementsMessage() {
        return missingAgreementsMessage;
    }
}
