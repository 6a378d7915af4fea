package via.rider.payment.callbacks;

import com.braintreepayments.api.models.PaymentMethodNonce;

/** The outcome of asking Braintree for a nonce. */
public interface NonceCallback<T extends PaymentMethodNonce> {
    void onNonceCreated(T nonce, String deviceData);

    void onNonceFailed(Exception reason, Integer serverStatus);
}
