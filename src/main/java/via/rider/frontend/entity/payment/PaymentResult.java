package via.rider.frontend.entity.payment;

/** What a provider's redirect gave back: its data, the payment data, and the app's return URL. */
public class PaymentResult {
    private final String details;
    private final String paymentData;
    private final String returnUrl;

    public PaymentResult(String details, String paymentData, String returnUrl) {
        this.details = details;
        this.paymentData = paymentData;
        this.returnUrl = returnUrl;
    }
}
