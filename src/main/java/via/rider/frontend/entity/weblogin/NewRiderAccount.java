/*
 * Carries what an outside login learned about a person who has no rider account yet: the login
 * details, name, phone, email and country code, plus a message about missing details and a sign-up
 * flag. Every field is read-only here and stays null or false unless filled from outside.
 */
package via.rider.frontend.entity.weblogin;

import java.io.Serializable;

import via.rider.frontend.entity.rider.ExternalLoginDetails;

/** An outside login with no rider account yet: what the outside service told about the person, for sign-up. */
public class NewRiderAccount implements Serializable {
    private ExternalLoginDetails externalLoginDetails;
    private String missingDetailsMessage;
    /**
     * Compare CheckNewAccountValidRequest, which sends an overrideBlockSignup flag of the same
     * name.
     */
    private boolean overrideBlockSignup;
    private String firstName;
    private String lastName;
    private String phoneNumber;
    private String email;
    private String countryCode;

    public ExternalLoginDetails getExternalLoginDetails() {
        return externalLoginDetails;
    }

    public String getMissingDetailsMessage() {
        return missingDetailsMessage;
    }

    public boolean getOverrideBlockSignup() {
        return overrideBlockSignup;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getEmail() {
        return email;
    }

    public String getCountryCode() {
        return countryCode;
    }
}
