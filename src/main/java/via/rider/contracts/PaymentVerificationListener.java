package via.rider.contracts;

import io.reactivex.disposables.Disposable;
import via.rider.frontend.entity.payment.PaymentMethod;

/** Hears a payment verification: started, verified (null when none was needed), failed. */
public interface PaymentVerificationListener {
    void onStarted(Disposable disposable);

    void onSuccess(PaymentMethod paymentMethod);

    void onError(Throwable error);
}
