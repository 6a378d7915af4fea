package via.rider.util;

import via.rider.ViaRiderApplication;
import via.rider.frontend.entity.payment.PaymentMethodDetails;
import via.rider.frontend.entity.payment.PaymentMethodType;

/** The rider's profiles and their payment methods. */
public class ProfileUtils {
    /** Whether the rider already holds a payment method of this type. */
    public static boolean isPaymentMethodAdded(PaymentMethodType type) {
        for (PaymentMethodDetails method : ViaRiderApplication.getInstance().getPaymentStateRepository().getPaymentMethods()) {
            if (type.equals(method.getPaymentMethod())) return true;
        }
        return false;
    }
}
