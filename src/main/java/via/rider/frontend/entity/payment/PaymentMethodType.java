package via.rider.frontend.entity.payment;

/**
 * The kinds of payment method a rider can hold; the server names them in lower case.
 */
public enum PaymentMethodType {
    CREDIT_CARD, GOOGLE_PAY, APPLE_PAY, SEPA, PAYPAL, VOUCHER, NRCC, CASH, OPAL_PAY, WALLET, GENERIC_PAYMENT_METHOD;

    public String getServerName() {
        return name().toLowerCase();
    }

    /** The type of a server name (any case); null for an unknown one. */
    public static PaymentMethodType forValue(String value) {
        for (PaymentMethodType type : values()) {
            if (type.getServerName().equalsIgnoreCase(value)) return type;
        }
        return null;
    }
}
