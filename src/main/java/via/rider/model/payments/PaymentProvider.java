package via.rider.model.payments;

import androidx.annotation.NonNull;

import io.reactivex.a_2;
import io.reactivex.v;

import via.rider.activities.BaseActivity2;
import via.rider.components.payment.creditcard.CreditCardData;
import via.rider.frontend.entity.creditcard.EncryptedCardDetails;
import via.rider.frontend.entity.payment.PaymentMethodType;
import via.rider.frontend.entity.payment.PaymentProviderType;
import via.rider.frontend.entity.payment.PaymentInfo;
import via.rider.frontend.entity.payment.PaymentResult;

/**
 * One payment provider's operations. Most calls take the payment info as v<PaymentInfo> and answer
 * with v results instead of plain values.
 */
public interface PaymentProvider {

  a_2 initialize(BaseActivity2 activity);

  /**
   * Tells callers what kind of id a payment method yields. NONE marks methods this provider gives
   * no id for.
   */
  enum PaymentIdType{
    CREDIT_CARD,
    NONCE,
    VISIBLE_DATA,
    NONE
  }

  /**
   * Only some method types produce a string. The others fail with
   * PaymentMethodNotSupportedException in the Adyen provider.
   */
  v<String> getPaymentString(BaseActivity2 activity, PaymentMethodType paymentMethodType, CreditCardData creditCard, PaymentCallback deepLinkPayload, v<PaymentInfo> singleValue);

  PaymentIdType getPaymentIdType(PaymentMethodType paymentMethodType);

  boolean supportsPaymentMethod(@NonNull PaymentMethodType paymentMethodType);

  v<Boolean> canAddPaymentMethod(BaseActivity2 activity, PaymentMethodType paymentMethodType, v<PaymentInfo> paymentInfo);

  v<String> verifyThreeDs(BaseActivity2 activity, String paymentAction, ThreeDsAnalyticsLogger logger, v<PaymentInfo> paymentInfo, boolean skip3ds);

  v<EncryptedCardDetails> getEncryptedCreditCard(BaseActivity2 activity, CreditCardData creditCardData, v<PaymentInfo> paymentInfoSingle);

  v<PaymentResult> getRedirectDetails(BaseActivity2 activity, String deeplinkString);

  v<String> requestPaymentNonce(BaseActivity2 activity, PaymentRequest paymentRequest, PaymentMethodType paymentMethodType, v<PaymentInfo> paymentInfoV2Single);

  // return the payment provider type that a provider supports.
  PaymentProviderType getProviderType();

  /**
   * Read per call from the supplied payment info instead of being fixed per provider.
   */
  v<Boolean> isSkip3dsRequired(v<PaymentInfo> paymentInfo);
}
