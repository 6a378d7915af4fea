package via.rider.model.payments;

import java.util.Map;

/** The details a payment page hands back to the app through its deep link, sent on as JSON. */
public class PaymentCallback {
    private final Map<String, String> details;

    public PaymentCallback(Map<String, String> details) {
        this.details = details;
    }

    public Map<String, String> getDetails() {
        return details;
    }
}
