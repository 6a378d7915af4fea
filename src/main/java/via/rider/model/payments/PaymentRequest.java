package via.rider.model.payments;

/** A payment to make: its price in cents and currency, and whether that price is final or estimated. */
public class PaymentRequest {
    private final int priceInCents;
    private final String currency;
    private final boolean setupOnly;
    private final boolean priceFinal;

    /** setupOnly: the flow only sets up or renews the payment method (no purchase behind it). */
    public PaymentRequest(int priceInCents, String currency, boolean setupOnly, boolean priceFinal) {
        this.priceInCents = priceInCents;
        this.currency = currency;
        this.setupOnly = setupOnly;
        this.priceFinal = priceFinal;
    }

    public int getPriceInCents() {
        return priceInCents;
    }

    public String getCurrency() {
        return currency;
    }

    public boolean isPriceFinal() {
        return priceFinal;
    }
}
