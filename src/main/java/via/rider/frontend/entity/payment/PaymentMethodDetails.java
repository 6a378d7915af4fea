/*
 * Holds one listed payment method: its id, method type, provider, visible card part, name, email,
 * icon URL and default flag. The five-argument constructor leaves name, email and smallIconUrl
 * null. Only getters are declared, so nothing here changes a value after construction.
 */
package via.rider.frontend.entity.payment;

import java.io.Serializable;

import via.rider.frontend.entity.creditcard.ViewableCardDetails;

/** One of the rider's payment methods, as the account lists it. */
public class PaymentMethodDetails implements Serializable {
    /**
     * Boxed Long, so a method without an id keeps null here.
     */
    private Long id;
    private PaymentMethodType paymentMethod;
    private PaymentProviderType paymentProviderType;
    private ViewableCardDetails viewableCardDetails;
    private String name;
    private String email;
    private String smallIconUrl;
    private boolean isDefault;

    public PaymentMethodDetails() {
    }

    /**
     * The argument order is id, method type, provider, card details, default flag; the two enum
     * arguments differ in type, so swapping them does not compile.
     */
    public PaymentMethodDetails(Long id, PaymentMethodType paymentMethod, PaymentProviderType paymentProviderType,
                                ViewableCardDetails viewableCardDetails, boolean isDefault) {
        this.id = id;
        this.paymentMethod = paymentMethod;
        this.paymentProviderType = paymentProviderType;
        this.viewableCardDetails = viewableCardDetails;
        this.isDefault = isDefault;
    }

    public Long getId() {
        return id;
    }

    public PaymentMethodType getPaymentMethod() {
        return paymentMethod;
    }

    public PaymentProviderType getPaymentProviderType() {
        return paymentProviderType;
    }

    public ViewableCardDetails getViewableCardDetails() {
        return viewableCardDetails;
    }

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }

    public String getSmallIconUrl() {
        return smallIconUrl;
    }

    public boolean isDefault() {
        return isDefault;
    }
}
