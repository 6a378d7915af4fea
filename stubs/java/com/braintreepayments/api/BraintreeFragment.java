// Stand-in for Braintree Android v3's BraintreeFragment (payment SDK, not served here): the headless
// fragment that carries a client token and hands payment results to its listeners. Billing: every
// payment is declined unless a test's own call sets approvedNonce (or riderCancels).
package com.braintreepayments.api;

import android.os.Handler;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.braintreepayments.api.exceptions.ErrorWithResponse;
import com.braintreepayments.api.exceptions.InvalidArgumentException;
import com.braintreepayments.api.interfaces.BraintreeCancelListener;
import com.braintreepayments.api.interfaces.BraintreeErrorListener;
import com.braintreepayments.api.interfaces.BraintreeListener;
import com.braintreepayments.api.interfaces.PaymentMethodNonceCreatedListener;
import com.braintreepayments.api.models.CardNonce;

import java.util.ArrayList;
import java.util.List;

public class BraintreeFragment extends Fragment {
    public static String approvedNonce;
    public static boolean riderCancels;

    private final List<BraintreeListener> listeners = new ArrayList<>();
    String authorization;

    public static BraintreeFragment newInstance(AppCompatActivity activity, String authorization) throws InvalidArgumentException {
        if (authorization == null || authorization.isEmpty()) {
            throw new InvalidArgumentException("Tokenization Key or client token was invalid.");
        }
        BraintreeFragment fragment = new BraintreeFragment();
        fragment.authorization = authorization;
        activity.getSupportFragmentManager().beginTransaction().add(fragment, "BraintreeFragment." + authorization.hashCode()).commitNow();
        return fragment;
    }

    public void addListener(BraintreeListener listener) {
        listeners.add(listener);
    }

    static boolean approved() {
        return !riderCancels && approvedNonce != null;
    }

    /** The gateway's answer to a payment: the approved nonce, the rider's cancel, or a decline. */
    void answer(int requestCode) {
        String nonce = approvedNonce;
        boolean cancel = riderCancels;
        new Handler(Looper.getMainLooper()).post(() -> {
            for (BraintreeListener listener : new ArrayList<>(listeners)) {
                if (cancel && listener instanceof BraintreeCancelListener) {
                    ((BraintreeCancelListener) listener).onCancel(requestCode);
                } else if (!cancel && nonce != null && listener instanceof PaymentMethodNonceCreatedListener) {
                    ((PaymentMethodNonceCreatedListener) listener).onPaymentMethodNonceCreated(new CardNonce(nonce, true));
                } else if (!cancel && nonce == null && listener instanceof BraintreeErrorListener) {
                    ((BraintreeErrorListener) listener).onError(new ErrorWithResponse(422, "Processor declined"));
                }
            }
        });
    }
}
