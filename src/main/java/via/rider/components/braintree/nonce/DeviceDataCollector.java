package via.rider.components.braintree.nonce;

import com.braintreepayments.api.exceptions.ErrorWithResponse;
import com.braintreepayments.api.interfaces.BraintreeCancelListener;
import com.braintreepayments.api.interfaces.BraintreeErrorListener;
import com.braintreepayments.api.interfaces.PaymentMethodNonceCreatedListener;
import com.braintreepayments.api.models.PaymentMethodNonce;

import via.rider.model.payments.NonceCreationException;
import via.rider.payment.callbacks.NonceCallback;

/**
 * Listens on a BraintreeFragment and hands its outcome to the nonce callback: the nonce, an error
 * with the gateway's status (a declined card answers 422), or the rider's cancel.
 */
public class DeviceDataCollector implements PaymentMethodNonceCreatedListener, BraintreeErrorListener, BraintreeCancelListener {
    private NonceCallback nonceCallback;

    public void setNonceCallback(NonceCallback nonceCallback) {
        this.nonceCallback = nonceCallback;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onPaymentMethodNonceCreated(PaymentMethodNonce nonce) {
        nonceCallback.onNonceCreated(nonce, null);
    }

    @Override
    public void onError(Exception error) {
        nonceCallback.onNonceFailed(error, error instanceof ErrorWithResponse ? ((ErrorWithResponse) error).getStatusCode() : null);
    }

    @Override
    public void onCancel(int requestCode) {
        nonceCallback.onNonceFailed(new NonceCreationException.CancelledException(requestCode), null);
    }
}
