/*
 * Holds one profile's id, email, default payment method, type and the two recurring-payment flags.
 */
package via.rider.frontend.entity.person;

import java.io.Serializable;

/** One of the rider's profiles (personal or business): its email, default payment method and recurring-payment flags. */
public class PersonaInfo implements Serializable {
    /**
     * Boxed Long; it can be null, as for the new profiles Personas lists, which have no id yet.
     */
    private Long personaId;
    private String email;
    private Long defaultPaymentMethodId;
    private PersonaType personaType;
    private Boolean autorenew;
    private Boolean autorefill;

    public PersonaInfo() {
    }

    public PersonaInfo(Long personaId, String email, Long defaultPaymentMethodId, PersonaType personaType, Boolean autorenew, Boolean autorefill) {
        this.personaId = personaId;
        this.email = email;
        this.defaultPaymentMethodId = defaultPaymentMethodId;
        this.personaType = personaType;
        this.autorenew = autorenew;
        this.autorefill = autorefill;
    }

    public Long getPersonaId() {
        return personaId;
    }

    public String getEmail() {
        return email;
    }

    public Long getDefaultPaymentMethodId() {
        return defaultPaymentMethodId;
    }

    public PersonaType getPersonaType() {
        return personaType;
    }

    /**
     * Reads a missing flag as false: null gives false, FALSE gives false, and only TRUE gives
     * true.
     */
    public boolean isAutorenew() {
        return Boolean.TRUE.equals(autorenew);
    }

    /**
     * Uses the same null-safe rule as isAutorenew, so callers never unbox a null.
     */
    public boolean isAutorefill() {
        return Boolean.TRUE.equals(autorefill);
    }
}
