// Stand-in for Braintree Android v3's ThreeDSecure (payment SDK, not served here): a 3DS 2 lookup at the
// gateway, then the challenge, which answers the verified nonce, a cancel or a decline.
package com.braintreepayments.api;

import android.os.Handler;
import android.os.Looper;

import com.braintreepayments.api.interfaces.ThreeDSecureLookupListener;
import com.braintreepayments.api.models.CardNonce;
import com.braintreepayments.api.models.ThreeDSecureLookup;
import com.braintreepayments.api.models.ThreeDSecureRequest;

public class ThreeDSecure {
    public static final int THREE_D_SECURE_REQUEST_CODE = 13487;

    public static void performVerification(BraintreeFragment fragment, ThreeDSecureRequest request, ThreeDSecureLookupListener listener) {
        if (!BraintreeFragment.approved()) {
            fragment.answer(THREE_D_SECURE_REQUEST_CODE);
            return;
        }
        ThreeDSecureLookup lookup = new ThreeDSecureLookup(new CardNonce(request.getNonce(), true));
        new Handler(Looper.getMainLooper()).post(() -> listener.onLookupComplete(request, lookup));
    }

    public static void continuePerformVerification(BraintreeFragment fragment, ThreeDSecureRequest request, ThreeDSecureLookup lookup) {
        fragment.answer(THREE_D_SECURE_REQUEST_CODE);
    }
}
