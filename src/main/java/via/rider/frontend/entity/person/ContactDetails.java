/*
 * Holds the rider's email, phone and structured phone details, plus mailing-list state.
 * subscribedToMailingList is the only field with a setter, so it is the one value callers can
 * change after construction. No constructor sets mailingListSubscriptionFeatureEnabled.
 */
package via.rider.frontend.entity.person;

import java.io.Serializable;

/** How to reach the rider; overrideSuspiciousEmail says the rider confirmed an email the service doubted. */
public class ContactDetails implements Serializable {
    private String email;
    /**
     * A plain phone string kept beside phoneDetails; nothing here keeps the two consistent.
     */
    private String phone;
    private PhoneDetails phoneDetails;
    /**
     * Boxed Boolean: null means no value was given, which is not the same as false.
     */
    private Boolean subscribedToMailingList;
    private Boolean overrideSuspiciousEmail;
    /**
     * Primitive, so it reads false unless something outside the constructors sets it.
     */
    private boolean mailingListSubscriptionFeatureEnabled;

    public ContactDetails() {
    }

    public ContactDetails(String email, String phone, PhoneDetails phoneDetails, Boolean subscribedToMailingList, Boolean overrideSuspiciousEmail) {
        this.email = email;
        this.phone = phone;
        this.phoneDetails = phoneDetails;
        this.subscribedToMailingList = subscribedToMailingList;
        this.overrideSuspiciousEmail = overrideSuspiciousEmail;
    }

    public String getEmail() {
        return email;
    }

    public String getPhone() {
        return phone;
    }

    public PhoneDetails getPhoneDetails() {
        return phoneDetails;
    }

    public Boolean isSubscribedToMailingList() {
        return subscribedToMailingList;
    }

    public void setSubscribedToMailingList(Boolean subscribedToMailingList) {
        this.subscribedToMailingList = subscribedToMailingList;
    }

    public boolean isMailingListSubscriptionFeatureEnabled() {
        return mailingListSubscriptionFeatureEnabled;
    }
}
