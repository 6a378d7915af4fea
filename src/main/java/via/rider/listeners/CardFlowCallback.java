package via.rider.listeners;

import android.view.View;

import via.rider.activities.BaseActivity;

/** Hears how the payment page ended: a payment method added (its nonce and type), or cancelled. */
public interface CardFlowCallback {
    void onPaymentMethodAdded(BaseActivity activity, String paymentMethodNonce, String paymentMethodType, boolean isCommuterBenefitPayment,
                              View progressView, String pageName);

    void onCanceled();
}
