/*
 * Gathers everything sign-up needs into one object. The constructor fills all nine fields. Name,
 * contact details and payment method can be read back, and only the payment method can be changed
 * after construction.
 */
package via.rider.frontend.entity.rider;

import java.io.Serializable;
import java.util.List;

import via.rider.frontend.entity.payment.PaymentMethodForInit;
import via.rider.frontend.entity.person.ContactDetails;
import via.rider.frontend.entity.person.PersonName;
import via.rider.frontend.entity.rider.configurations.Agreement;

/** Everything a new account is created from. */
public class RiderInfo implements Serializable {
    private PersonName personName;
    private ContactDetails contactDetails;
    private String password;
    private PaymentMethodForInit paymentMethodForInit;
    private String promoCode;
    private String photoUrl;
    private String referralCode;
    private ExternalLoginDetails externalLoginDetails;
    /**
     * The agreements the rider accepted, stored as the list reference passed to the constructor.
     */
    private List<Agreement> approvedAgreements;

    /**
     * Leaves every field null.
     */
    public RiderInfo() {
    }

    /**
     * Parameter order matters. promoCode, photoUrl and referralCode are adjacent Strings, so
     * passing them in the wrong order compiles silently and files values under the wrong field.
     */
    public RiderInfo(PersonName personName, ContactDetails contactDetails, String password, PaymentMethodForInit paymentMethodForInit,
                     String promoCode, String photoUrl, String referralCode, ExternalLoginDetails externalLoginDetails,
                     List<Agreement> approvedAgreements) {
        this.personName = personName;
        this.contactDetails = contactDetails;
        this.password = password;
        this.paymentMethodForInit = paymentMethodForInit;
        this.promoCode = promoCode;
        this.photoUrl = photoUrl;
        this.referralCode = referralCode;
        this.externalLoginDetails = externalLoginDetails;
        this.approvedAgreements = approvedAgreements;
    }

    public PersonName getPersonName() {
        return personName;
    }

    public ContactDetails getContactDetails() {
        return contactDetails;
    }

    public PaymentMethodForInit getPaymentMethodForInit() {
        return paymentMethodForInit;
    }

    /**
     * The only field that can change after construction; all the others are fixed by the
     * constructor.
     */
    public void setPaymentMethodForInit(PaymentMethodForInit paymentMethodForInit) {
        this.paymentMethodForInit = paymentMethodForInit;
    }
}
