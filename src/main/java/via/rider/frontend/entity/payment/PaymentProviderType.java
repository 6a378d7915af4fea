package via.rider.frontend.entity.payment;

/** The payment processor behind a payment method. */
public enum PaymentProviderType {
    ADYEN, BRAINTREE, CREDIT_GUARD, OPAL_CONNECT, GENERIC_WALLET
}
