/*
 * The calls the map screen's legacy view model makes back into its hosting screen: finish it,
 * inflate views, change the map style or marker, and run a payment verification. verifyPayment
 * reports through the given PaymentVerificationListener.
 */
package via.rider.contracts;

import android.graphics.Bitmap;
import android.view.LayoutInflater;

import via.rider.activities.BaseActivity2;
import via.rider.frontend.entity.purchase.PaymentAction;
import via.rider.model.payments.PaymentRequest;

/** What the map screen's legacy view model may ask of the screen. */
public interface MapActivityDelegate {
    void finishActivity();

    LayoutInflater getLayoutInflater();

    void setMapStyleMode(int mapStyleMode);

    void setMarkerBitmap(Bitmap markerBitmap);

    /**
     * Results arrive through the listener, not as a return value; onStarted hands over a
     * Disposable for the running work.
     */
    void verifyPayment(PaymentRequest paymentRequest, PaymentAction paymentAction, String location,
                       PaymentVerificationListener paymentVerificationListener);

    BaseActivity2 getActivity();
}
