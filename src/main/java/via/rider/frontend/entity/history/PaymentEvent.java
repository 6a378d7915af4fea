/*
 * Carries one history entry as read-only data: its type, event time, amounts both as numbers and
 * as preformatted text, the payment method used, status flags and the ride it belongs to. Only
 * getters are declared, so nothing in this class sets or derives a field.
 */
package via.rider.frontend.entity.history;

import java.io.Serializable;

import via.rider.frontend.entity.payment.PaymentMethodType;

/**
 * One entry of the rider's history: a ride's charge, a cancellation or no-show fee, or a refund.
 * Charges are negative amounts and refunds positive; the card part and the ride-credit part apart.
 */
public class PaymentEvent implements Serializable {
    public enum PaymentEventType {
        RIDE, RIDE_NO_SHOW, REFUND, RIDE_CANCEL, RIDE_PASSENGER_COUNT_CHANGE
    }

    private PaymentEventType paymentEventType;
    private long eventTs;
    /**
     * Text that arrives already formatted; nothing here builds it from directAmount or
     * creditAmount.
     */
    private String amountStr;
    /**
     * Boxed Double, so an absent card part stays null, whereas the primitive fields default to 0
     * or false.
     */
    private Double directAmount;
    private String directAmountStr;
    /**
     * Boxed Double as well: an absent ride-credit part is null, which is not the same as 0.0.
     */
    private Double creditAmount;
    private String creditAmountStr;
    private PaymentMethodType paymentMethodType;
    private String paymentMethodName;
    private String cardFourDigits;
    /**
     * Three independent flags; nothing here rules out any combination of failed, postRide and
     * waived.
     */
    private boolean failed;
    private boolean postRide;
    private boolean waived;
    private String subService;
    private RideHistoryDetails rideHistoryDetails;

    public PaymentEventType getPaymentEventType() {
        return paymentEventType;
    }

    public long getEventTs() {
        return eventTs;
    }

    public String getAmountStr() {
        return amountStr;
    }

    public Double getDirectAmount() {
        return directAmount;
    }

    public String getDirectAmountStr() {
        return directAmountStr;
    }

    public Double getCreditAmount() {
        return creditAmount;
    }

    public String getCreditAmountStr() {
        return creditAmountStr;
    }

    public PaymentMethodType getPaymentMethodType() {
        return paymentMethodType;
    }

    public String getPaymentMethodName() {
        return paymentMethodName;
    }

    public String getCardFourDigits() {
        return cardFourDigits;
    }

    public boolean isFailed() {
        return failed;
    }

    public boolean isPostRide() {
        return postRide;
    }

    public boolean isWaived() {
        return waived;
    }

    public String getSubService() {
        return subService;
    }

    public RideHistoryDetails getRideHistoryDetails() {
        return rideHistoryDetails;
    }
}
