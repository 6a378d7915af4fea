/*
 * Adapts the payment provider contract to Adyen: card details are encrypted on the device with the
 * client key carried in PaymentInfo, 3DS runs the payment action JSON through ThreeDsHelper, and
 * PayPal and SEPA each produce a payment string. Most operations take a Single<PaymentInfo> and
 * map or flatMap it, so the work starts only once that payment info is emitted and any exception
 * thrown inside becomes the Single's error. The only shared state is the lazily created singleton
 * and the static logger. initialize completes at once, so nothing has to be set up before the
 * other calls.
 */
package via.rider.model.payments;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.adyen.checkout.cse.Card;
import com.adyen.checkout.cse.EncryptedCard;
import com.adyen.checkout.cse.internal.CardEncryptorImpl;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.NullNode;

import io.reactivex.Completable;
import io.reactivex.Single;
import io.reactivex.SingleSource;

import via.rider.activities.BaseActivity2;
import via.rider.card.model.ExpiryDateInfo;
import via.rider.components.payment.creditcard.CreditCardData;
import via.rider.fragments.ThreeDsHelper;
import via.rider.frontend.entity.creditcard.EncryptedCardDetails;
import via.rider.frontend.entity.payment.PaymentMethodType;
import via.rider.frontend.entity.payment.PaymentProviderType;
import via.rider.frontend.entity.payment.PaymentInfo;
import via.rider.frontend.entity.payment.PaymentResult;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.utils.ObjectUtils;
import via.rider.util.ProfileUtils;
import via.rider.util.RxUtils;

public class AdyenPaymentProvider implements PaymentProvider {

  private static final ViaLogger logger = ViaLogger.getLogger(AdyenPaymentProvider.class);

  /**
   * Created on the first getInstance call and returned on every later call.
   */
  private static AdyenPaymentProvider instance;
  public static AdyenPaymentProvider getInstance() {
    if (instance == null) instance = new AdyenPaymentProvider();
    return instance;
  }

  @Override
  public Completable initialize(BaseActivity2 activity) {
    return Completable.complete();
  }

  /**
   * Runs 3DS only when the amount is above zero and isReAuth is false, and then a payment action
   * is required or the result is a PaymentMethodNotSupportedException error. Otherwise the nonce
   * is emitted unchanged. For example, amount "0" gives the nonce, while "12.50" with no action
   * gives the error.
   */
  private SingleSource verifyWith3ds(ThreeDsAnalyticsLogger logger, boolean isReAuth, BaseActivity2 activity, PaymentInfo payInfo) throws Exception {
    String paymentActionStr = getPaymentActionString(payInfo);
    logger.setAmount(payInfo.getAmount());
    logger.setClientToken(payInfo.getClientToken());
    logger.onVerificationStarted();
    if(isAmountPositive(payInfo.getAmount()) && !isReAuth) {
      if (!TextUtils.isEmpty(paymentActionStr)) {
        logger.setPaymentActionAvailable(true);
        logger.onActionStarted();
        return ThreeDsHelper.handleAction(activity, paymentActionStr);
      } else {
        logger.setPaymentActionAvailable(false);
        return Single.error(new PaymentMethodNotSupportedException());
      }
    } else {
     // The logger parameter hides the static field, so the class name is needed here to reach the
     // static logger.
     AdyenPaymentProvider.logger.info("verifyWith3ds: amount is " + payInfo.getAmount() + " skipping 3ds verification");
     return Single.just(payInfo.getNonce());
    }
  }

  /**
   * "0.00" and "-3" both give false. A value that is not a number makes parseDouble throw, and
   * inside verifyWith3ds that exception becomes the Single's error.
   */
  private boolean isAmountPositive(String amount) {
    return Double.parseDouble(amount) > 0;
  }

  private EncryptedCard encryptCardWithKey(CreditCardData creditCardData, PaymentInfo payInfo) throws Exception {
    return encryptCard(payInfo.getClientEncryptionKey(), creditCardData);
  }

  /**
   * Does the same action check as verifyWith3ds, but without the amount test and without analytics
   * logging.
   */
  private SingleSource handleThreeDs(BaseActivity2 activity, PaymentInfo payInfo) throws Exception {
    String paymentActionStr = getPaymentActionString(payInfo);
    if (!TextUtils.isEmpty(paymentActionStr)) {
      return ThreeDsHelper.handleAction(activity, paymentActionStr);
    } else {
      return Single.error(new PaymentMethodNotSupportedException());
    }
  }

  private Single<String> getPaypalPaymentString(BaseActivity2 activity, Single<PaymentInfo> paymentInfo) {
    return paymentInfo.flatMap(payInfo -> handleThreeDs(activity, payInfo));
  }

  /**
   * The JSON is produced when this method is called, not on subscription.
   */
  private Single<String> toJsonString(PaymentCallback deepLinkPayload) {
    ObjectMapper mapper = new ObjectMapper();
    mapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
    try {
      return Single.just(mapper.writeValueAsString(deepLinkPayload));
    } catch (JsonProcessingException e) {
      // A serialization failure is handed to Single.error instead of being thrown from this method.
      return Single.error(e);
    }
  }

  /**
   * Returns null both when there is no action and when the action is a JSON null node. The
   * NullNode check matters because its toString is the text "null", which would pass the
   * TextUtils.isEmpty checks in the callers.
   */
  private String getPaymentActionString(PaymentInfo paymentInfo) {
    JsonNode paymentAction = ObjectUtils.resolveOrNull(() -> paymentInfo.getPaymentAction());
    return paymentAction != null && !(paymentAction instanceof NullNode) ?
        paymentAction.toString() : null;
  }

  /**
   * PAYPAL reads the action from the payment info. SEPA serializes the deep link payload and never
   * subscribes to singleValue. Every other type, CREDIT_CARD included, gives an error.
   */
  @Override
  public Single<String> getPaymentString(BaseActivity2 activity, PaymentMethodType paymentMethodType, CreditCardData creditCard, PaymentCallback deepLinkPayload, Single<PaymentInfo> singleValue) {
    if (PaymentMethodType.PAYPAL.equals(paymentMethodType)) {
      return getPaypalPaymentString(activity, singleValue);
    } else if (PaymentMethodType.SEPA.equals(paymentMethodType)) {
      return toJsonString(deepLinkPayload);
    } else {
      logger.debug("getPaymentStringForPaymentMethod, adyen does not support PM as string any more, throwing exception");
      return Single.error(new PaymentMethodNotSupportedException());
    }
  }

  @Override
  public PaymentIdType getPaymentIdType(PaymentMethodType paymentMethodType) {
    PaymentIdType paymentIdType;
    // A null paymentMethodType makes this enum switch throw NullPointerException.
    switch (paymentMethodType) {
      case CREDIT_CARD:
        paymentIdType = PaymentIdType.CREDIT_CARD;
        logger.debug("getPaymentIdType paymentMethodType is CREDIT_CARD");
        break;
      case PAYPAL:
        logger.debug("getPaymentIdType paymentMethodType is PAYPAL");
      // PAYPAL falls through to here, so PAYPAL and SEPA both map to NONCE, and only PAYPAL logs.
      case SEPA:
        paymentIdType = PaymentIdType.NONCE;
        break;
      default:
        logger.debug("getPaymentIdType paymentMethodType is = " + paymentMethodType);
        paymentIdType = PaymentIdType.NONE;
        break;
    }
    return paymentIdType;
  }

  @Override
  public boolean supportsPaymentMethod(@NonNull PaymentMethodType paymentMethodType) {
    // Answers true for CREDIT_CARD only.
    return PaymentMethodType.CREDIT_CARD.equals(paymentMethodType);
  }

  @Override
  public Single<Boolean> canAddPaymentMethod(BaseActivity2 activity, PaymentMethodType paymentMethodType, Single<PaymentInfo> singleValue) {
    logger.debug("canAddPaymentMethod start");
    boolean result;

    // The answer is worked out at once and does not depend on the payment info. PAYPAL and
    // CREDIT_CARD can always be added. The types listed next can be added only when the profile
    // does not already have that type. Any other type gives false.
    switch (paymentMethodType) {
      case PAYPAL:
      case CREDIT_CARD:
        logger.debug(String.format("canAddPaymentMethod payment type is %s, so returning true", paymentMethodType));
        result = true;
        break;
      case VOUCHER:
      case NRCC:
      case CASH:
      case OPAL_PAY:
      case SEPA:
        result = !ProfileUtils.isPaymentMethodAdded(paymentMethodType);
        logger.debug(String.format("canAddPaymentMethod, type is %1$s, return %2$s", paymentMethodType, result));
        break;
      default:
        logger.debug(String.format("canAddPaymentMethod - default - payment type is %s, so returning false", paymentMethodType));
        result = false;
    }
    return Single.just(result);
  }

  @Override
  public Single<String> verifyThreeDs(BaseActivity2 activity, String paymentMethodId, ThreeDsAnalyticsLogger logger, Single<PaymentInfo> paymentInfo, boolean skip3Ds) {
    // skip3Ds is passed as isReAuth, so true emits the nonce and performs no 3DS step.
    return paymentInfo.flatMap(payInfo -> verifyWith3ds(logger, skip3Ds, activity, payInfo));
  }

  private EncryptedCard encryptCard(String clientEncryptionKey, CreditCardData creditCard) {
    return new CardEncryptorImpl().encryptFields(toAdyenCard(creditCard), clientEncryptionKey);
  }

  private Card toAdyenCard(CreditCardData creditCard) {
    logger.debug("convertViaCreditCardToAdyenCard, expiry date is " + creditCard.getExpiration());
    // Expiry parts are converted to numbers here, before the Adyen card is built.
    ExpiryDate expiryDate = new ExpiryDate(creditCard.getExpiration());
    return new Card.Builder()
            .setNumber(creditCard.getCardNumber().getNumber())
            .setExpiryDate(expiryDate.month, expiryDate.year)
            .setSecurityCode(creditCard.getCvv().toString()).build();
  }

  /**
   * Month "07" and year "27" give month 7 and year 2027. A part that is not numeric makes the
   * constructor throw NumberFormatException.
   */
  private static class ExpiryDate {
    int month;
    int year;
    ExpiryDate(ExpiryDateInfo dateInfo) {
      month = Integer.parseInt(dateInfo.getMonth());
      // the year is held as two digits
      year = 2000 + Integer.parseInt(dateInfo.getYear());
    }
  }

  private EncryptedCardDetails convertToCardDetails(EncryptedCard encryptedCard) {
    return new EncryptedCardDetails(encryptedCard.getEncryptedNumber(), encryptedCard.getEncryptedSecurityCode(),
        encryptedCard.getEncryptedExpiryMonth(), encryptedCard.getEncryptedExpiryYear());
  }

  @Override
  public Single<EncryptedCardDetails> getEncryptedCreditCard(BaseActivity2 activity, CreditCardData creditCardData, Single<PaymentInfo> paymentInfoV2Single) {
    // Each stage logs its outcome, success or error, before the next stage runs. An exception
    // thrown while encrypting or converting becomes the Single's error.
    return paymentInfoV2Single.map(paymentInfo -> encryptCardWithKey(creditCardData, paymentInfo))
        .doOnEvent((card, error) -> RxUtils.logResult(logger, "getEncryptedCreditCard::getEncryptedCard", "encryptedCard", card, error))
        .map(this::convertToCardDetails)
        .doOnEvent((card, error) -> RxUtils.logResult(logger, "getEncryptedCreditCard::convertAdyenEncryptedCardToVia", "encryptedCardDetails", card, error));
  }

  @Override
  public Single<PaymentResult> getRedirectDetails(BaseActivity2 activity, String deeplinkString) {
    // Wraps the deep link without any network call; the second field is always null.
    return Single.just(new PaymentResult(deeplinkString, null, "app.example.adyen://"));
  }

  @Override
  public Single<String> requestPaymentNonce(BaseActivity2 activity, PaymentRequest paymentRequest, PaymentMethodType paymentMethodType, Single<PaymentInfo> paymentInfoV2Single) {
    logger.error("requestPaymentNonce was called unexpectedly!!  not supported by Adyen!!");
    return null;
  }

  @Override
  public PaymentProviderType getProviderType() {
    return PaymentProviderType.ADYEN;
  }

  @Override
  public Single<Boolean> isSkip3dsRequired(Single<PaymentInfo> paymentInfo) {
    // Emits the shouldSkip3ds flag taken from the payment info once that info arrives.
    return paymentInfo.flatMap(pi -> Single.just(pi.shouldSkip3ds()));
  }
}
