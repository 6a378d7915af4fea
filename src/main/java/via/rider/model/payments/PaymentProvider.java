/*
 * Declares the operations the app calls on a payment provider: initializing it, building payment
 * strings, classifying payment methods, 3DS verification, card encryption and handling redirects.
 * For most calls the payment info arrives as a Single and the answer is returned as a Single.
 */
package via.rider.model.payments;

import androidx.annotation.NonNull;

import io.reactivex.Completable;
import io.reactivex.Single;

import via.rider.activities.BaseActivity2;
import via.rider.components.payment.creditcard.CreditCardData;
import via.rider.frontend.entity.creditcard.EncryptedCardDetails;
import via.rider.frontend.entity.payment.PaymentMethodType;
import via.rider.frontend.entity.payment.PaymentProviderType;
import via.rider.frontend.entity.payment.PaymentInfo;
import via.rider.frontend.entity.payment.PaymentResult;

/**
 * One payment provider's operations. Most calls take the payment info as Single<PaymentInfo> and answer
 * with Single results instead of plain values.
 */
public interface PaymentProvider {

  /**
   * AdyenPaymentProvider returns an already completed Completable.
   */
  Completable initialize(BaseActivity2 activity);

  /**
   * Tells callers which kind of identifier a payment method gives. AdyenPaymentProvider uses
   * CREDIT_CARD, NONCE and NONE.
   */
  enum PaymentIdType{
    CREDIT_CARD,
    NONCE,
    VISIBLE_DATA,
    NONE
  }

  Single<String> getPaymentString(BaseActivity2 activity, PaymentMethodType paymentMethodType, CreditCardData creditCard, PaymentCallback deepLinkPayload, Single<PaymentInfo> singleValue);

  PaymentIdType getPaymentIdType(PaymentMethodType paymentMethodType);

  boolean supportsPaymentMethod(@NonNull PaymentMethodType paymentMethodType);

  Single<Boolean> canAddPaymentMethod(BaseActivity2 activity, PaymentMethodType paymentMethodType, Single<PaymentInfo> paymentInfo);

  /**
   * In AdyenPaymentProvider, skip3ds set to true emits the nonce without running 3DS.
   */
  Single<String> verifyThreeDs(BaseActivity2 activity, String paymentAction, ThreeDsAnalyticsLogger logger, Single<PaymentInfo> paymentInfo, boolean skip3ds);

  Single<EncryptedCardDetails> getEncryptedCreditCard(BaseActivity2 activity, CreditCardData creditCardData, Single<PaymentInfo> paymentInfoSingle);

  Single<PaymentResult> getRedirectDetails(BaseActivity2 activity, String deeplinkString);

  Single<String> requestPaymentNonce(BaseActivity2 activity, PaymentRequest paymentRequest, PaymentMethodType paymentMethodType, Single<PaymentInfo> paymentInfoV2Single);

  // return the payment provider type that a provider supports.
  PaymentProviderType getProviderType();

  /**
   * Emits a flag read from the payment info, once that info is emitted.
   */
  Single<Boolean> isSkip3dsRequired(Single<PaymentInfo> paymentInfo);
}
