/*
 * Acts as the payment provider for the OPAL_CONNECT type. Its only decision is in
 * canAddPaymentMethod: a WALLET may be added only while the rider profile has none, and every
 * other type is refused. Initialization finishes at once and redirect data is wrapped unchanged
 * into a PaymentResult. The payment string, 3DS, card encryption and nonce requests each fail with
 * PaymentMethodNotSupportedException. getInstance creates one instance lazily and shares it.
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
import via.rider.infra.logging.ViaLogger;
import via.rider.util.ProfileUtils;

public class OpalConnectPaymentProvider implements PaymentProvider {

    /**
     * Per-instance logger, unlike the static one in the generic wallet provider. In practice there
     * is one instance, so there is one logger.
     */
    private ViaLogger logger = ViaLogger.getLogger(OpalConnectPaymentProvider.class);
    /**
     * Set on the first getInstance call and reused for all later calls.
     */
    private static OpalConnectPaymentProvider instance;

    public static OpalConnectPaymentProvider getInstance() {
        if (instance == null) {
            instance = new OpalConnectPaymentProvider();
        }

        return instance;
    }

    /**
     * Needs no setup, so it completes immediately and callers chained after it continue at once.
     */
    @Override
    public Completable initialize(BaseActivity2 hostActivity) {
        return Completable.complete();
    }

    /**
     * Payment strings are not produced here, so the Single fails with
     * PaymentMethodNotSupportedException. The type is only logged.
     */
    @Override
    public Single<String> getPaymentString(BaseActivity2 hostActivity,
                                           PaymentMethodType paymentMethodType,
                                           CreditCardData creditCardData,
                                           PaymentCallback paymentCallback,
                                           Single<PaymentInfo> paymentInfo) {
        logger.debug(String.format("getPaymentStringForPaymentMethod, payment method is %s, return an error",
                paymentMethodType));
        return Single.error(new PaymentMethodNotSupportedException());
    }

    /**
     * No payment id kind applies, so NONE is returned for every type.
     */
    @Override
    public PaymentIdType getPaymentIdType(PaymentMethodType paymentMethodType) {
        return PaymentIdType.NONE;
    }

    /**
     * The answer is computed synchronously from profile state, then wrapped in an already-resolved
     * Single.
     */
    @Override
    public Single<Boolean> canAddPaymentMethod(BaseActivity2 hostActivity, PaymentMethodType paymentMethodType,
                                               Single<PaymentInfo> paymentInfo) {
        logger.debug("canAddPaymentMethod start");
        boolean userInfoNotEmpty;
        boolean canAddPaymentMethod;

        // A switch on an enum dereferences it, so a null paymentMethodType throws
        // NullPointerException here instead of reaching the default branch.
        switch (paymentMethodType) {
            case WALLET:
                // The wallet counts as addable only if the profile does not already hold one. For
                // example, if isPaymentMethodAdded(WALLET) is false the result is true, and once a
                // wallet is added it becomes false.
                userInfoNotEmpty = !ProfileUtils.isPaymentMethodAdded(paymentMethodType);
                canAddPaymentMethod = userInfoNotEmpty;
                logger.debug(String.format("canAddPaymentMethod, type is %1$s, return %2$s", paymentMethodType,
                        canAddPaymentMethod));
                break;
            // Any type other than WALLET, such as a card, cannot be added through this provider.
            default:
                canAddPaymentMethod = false;
                logger.debug(String.format("canAddPaymentMethod, type is %s, return false",
                        paymentMethodType));
                break;
        }

        return Single.just(canAddPaymentMethod);
    }

    @Override
    public Single<String> verifyThreeDs(BaseActivity2 hostActivity, String clientToken, 
                                        ThreeDsAnalyticsLogger threeDsAnalyticsLogger, Single<PaymentInfo> paymentInfo, boolean skip3ds) {
        // Shouldn't get verifyThreeDs with Opal Connect
        logger.error("Opal connect should NOT ask for 3ds verification");
        return Single.error((new PaymentMethodNotSupportedException()));
    }

    /**
     * Card encryption is not offered for this provider, so the caller gets a failed Single.
     */
    @Override
    public Single<EncryptedCardDetails> getEncryptedCreditCard(BaseActivity2 hostActivity, CreditCardData creditCardData, Single<PaymentInfo> paymentInfo) {
        logger.error("getEncryptedCreditCard was called unexpectedly!!  not supported by Opal Connect!!");
        return Single.error((new PaymentMethodNotSupportedException()));
    }

    /**
     * The data is passed as the first PaymentResult field with the other two null, with no parsing
     * or validation.
     */
    @Override
    public Single<PaymentResult> getRedirectDetails(BaseActivity2 hostActivity, String data) {
        PaymentResult paymentResult = new PaymentResult(data, null, null );
        return Single.just(paymentResult);
    }

    /**
     * A nonce cannot be produced here, so the request fails with the same exception as the other
     * unsupported calls.
     */
    @Override
    public Single<String> requestPaymentNonce(BaseActivity2 hostActivity, PaymentRequest paymentRequest, PaymentMethodType paymentMethodType, Single<PaymentInfo> paymentInfo) {
        logger.error("requestPaymentNonce was called unexpectedly!!  not supported by Opal Connect!!");
        return Single.error((new PaymentMethodNotSupportedException()));
    }


    @Override
    public PaymentProviderType getProviderType() {
        return PaymentProviderType.OPAL_CONNECT;
    }

    /**
     * Answers false without looking at paymentInfo.
     */
    @Override
    public Single<Boolean> isSkip3dsRequired(Single<PaymentInfo> paymentInfo) {
        return Single.just(false);
    }

    /**
     * Reports no type as supported. canAddPaymentMethod is the method that answers for WALLET.
     */
    @Override
    public boolean supportsPaymentMethod(@NonNull PaymentMethodType type) {
        return false;
    }
}
