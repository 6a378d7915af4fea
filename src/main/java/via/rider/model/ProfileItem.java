package via.rider.model;

import via.rider.frontend.entity.payment.PaymentMethodDetails;
import via.rider.frontend.entity.person.PersonaInfo;

/** A row of the profiles list: the profile and its default payment method (null for none). */
public class ProfileItem {
    private final PersonaInfo personaInfo;
    private final PaymentMethodDetails paymentMethod;

    public ProfileItem(PersonaInfo personaInfo, PaymentMethodDetails paymentMethod) {
        this.personaInfo = personaInfo;
        this.paymentMethod = paymentMethod;
    }

    public PersonaInfo getPersonaInfo() {
        return personaInfo;
    }

    public PaymentMethodDetails getPaymentMethod() {
        return paymentMethod;
    }
}
