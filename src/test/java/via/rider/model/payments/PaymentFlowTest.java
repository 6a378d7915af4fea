/*
 * Runs the payment-method flows of a bare BaseActivity against the backend replacement that
 * BackendRule provides. Each test signs in a new rider first. It then calls
 * startPaymentMethodFlow, generatePaymentNonce or a provider's checks, and waits on the returned
 * Single through await, which holds until a value or an error has arrived. Before each call,
 * static fields on the SDK classes (approved nonce, rider cancel, Google Pay readiness, 3DS
 * result) and flags on server.backend.payments pick the outcome. Stored methods reach the app's
 * payment state through holds, and any RxJava scheduler hook a test installs is removed after
 * every test.
 */
package via.rider.model.payments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.adyen.checkout.adyen3ds2.Adyen3DS2Component;
import com.braintreepayments.api.BraintreeFragment;
import com.braintreepayments.api.GooglePayment;
import com.braintreepayments.api.PayPal;
import com.google.android.gms.wallet.TransactionInfo;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.PrivateKey;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import backend.Payments;
import backend.Riders;
import io.reactivex.Single;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;
import via.rider.ViaRiderApplication;
import via.rider.activities.BaseActivity;
import via.rider.card.model.ExpiryDateInfo;
import via.rider.components.payment.creditcard.CreditCardData;
import via.rider.frontend.entity.payment.PaymentInfo;
import via.rider.frontend.entity.payment.PaymentMethod;
import via.rider.frontend.entity.payment.PaymentMethodDetails;
import via.rider.frontend.entity.payment.PaymentMethodType;
import via.rider.frontend.entity.payment.PaymentProviderType;
import via.rider.frontend.entity.purchase.PaymentAction;
import via.rider.frontend.request.GetPaymentInfoRequest;
import via.rider.infra.utils.Optional;
import via.rider.testing.BackendRule;

@RunWith(RobolectricTestRunner.class)
public class PaymentFlowTest {
    /**
     * An empty concrete subclass, so that Robolectric can build a real activity whose inherited
     * payment methods the tests call.
     */
    public static class PayScreen extends BaseActivity {
    }

    @Rule
    public BackendRule server = new BackendRule();

    /**
     * The Adyen and CreditGuard tests expect this card's spaced number to reach the provider as
     * 4111111111111111. They expect the expiry, month "03" and year "27", to reach it as year 2027
     * and as 0327.
     */
    private static final CreditCardData CARD = new CreditCardData("4111 1111 1111 1111", new ExpiryDateInfo("03", "27"), "123", "10001");
    private Riders.Rider rider;
    private PayScreen screen;

    /**
     * Runs before every test, so each test starts with its own rider, a signed-in session and a
     * freshly set-up screen.
     */
    @Before
    public void signIn() {
        rider = server.backend.riders.create("pat@example.com", "secret1", "Pat", "Lee", null);
        BackendRule.signIn("pat@example.com", "secret1");
        screen = Robolectric.buildActivity(PayScreen.class).setup().get();
    }

    /**
     * Clears hooks such as the computation-scheduler handler that the Google Pay test swaps for a
     * TestScheduler, so later tests get real schedulers again.
     */
    @After
    public void resetRx() {
        RxJavaPlugins.reset();
    }

    /**
     * Gives the success value or the Throwable, because one setter serves both callbacks. A caller
     * tells the two apart only by casting, as pay and fail do.
     */
    private static Object await(Single<?> single) {
        AtomicReference<Object> out = new AtomicReference<>();
        single.subscribe(out::set, out::set);
        // Polls until either callback has stored something. Neither outcome can store null, so a
        // non-null value means the Single has finished.
        BackendRule.waitFor(() -> out.get() != null);
        return out.get();
    }

    @SuppressWarnings("unchecked")
    private PaymentMethod pay(PaymentRequest request, PaymentMethodType type, PaymentAction action, CreditCardData card, PaymentProviderType provider) {
        return ((Optional<PaymentMethod>) await(screen.startPaymentMethodFlow(request, type, action, card, provider))).orElse(null);
    }

    /**
     * Used only where the flow is expected to fail, so the result is cast straight to Throwable.
     */
    private Throwable fail(Single<?> flow) {
        return (Throwable) await(flow);
    }

    /**
     * Wraps a GetPaymentInfoRequest for the given provider and method type in a Single, always
     * with the PURCHASE_CREDIT action. tryOnError drops an error that arrives after the subscriber
     * has gone, instead of passing it to RxJava's global error handler.
     */
    private Single<PaymentInfo> info(PaymentProviderType provider, PaymentMethodType type, PaymentRequest request) {
        return Single.create(emitter -> new GetPaymentInfoRequest(screen.getWhoAmI(), null, screen.getClientDetails(), provider, type,
                PaymentAction.PURCHASE_CREDIT, request, null, emitter::onSuccess, emitter::tryOnError).send());
    }

    /**
     * Makes the app believe the rider already holds these methods without a refresh from the
     * backend. Each backend record's type and provider strings must match enum constants, or
     * valueOf throws.
     */
    private void holds(Payments.Method... methods) {
        PaymentMethodDetails[] details = new PaymentMethodDetails[methods.length];
        for (int i = 0; i < methods.length; i++) {
            details[i] = new PaymentMethodDetails(methods[i].id, PaymentMethodType.valueOf(methods[i].type),
                    PaymentProviderType.valueOf(methods[i].provider), null, methods[i].isDefault);
        }
        // Replaces the whole list in the repository, so a call with one method forgets any set
        // earlier in the test.
        ViaRiderApplication.getInstance().getPaymentStateRepository().setPaymentMethods(List.of(details));
    }

    @Test
    public void braintreeCardIsTokenizedOrDeclinedOrCancelled() {
        // A zero-amount request is used for every ADD_PAYMENT_METHOD flow in this class.
        PaymentRequest setup = new PaymentRequest(0, "USD", true, false);
        BraintreeFragment.approvedNonce = "tokencc_approved";
        assertEquals("tokencc_approved", pay(setup, PaymentMethodType.CREDIT_CARD, PaymentAction.ADD_PAYMENT_METHOD, CARD, PaymentProviderType.BRAINTREE).getNonce());

        // Without an approved nonce the card is declined. The exception carries the backend's HTTP
        // status 422 and no cancel request code, which tells a decline apart from a cancel.
        BraintreeFragment.approvedNonce = null;
        NonceCreationException declined = (NonceCreationException) fail(screen.startPaymentMethodFlow(setup, PaymentMethodType.CREDIT_CARD,
                PaymentAction.ADD_PAYMENT_METHOD, CARD, PaymentProviderType.BRAINTREE));
        assertEquals(Integer.valueOf(422), declined.getServerStatus());
        assertNull(declined.getCancelRequestCode());

        // A rider cancel in the PayPal flow shows up instead as the PayPal billing-agreement
        // request code, with the same exception type.
        BraintreeFragment.riderCancels = true;
        NonceCreationException cancelled = (NonceCreationException) fail(screen.startPaymentMethodFlow(setup, PaymentMethodType.PAYPAL,
                PaymentAction.ADD_PAYMENT_METHOD, null, PaymentProviderType.BRAINTREE));
        assertEquals(Integer.valueOf(PayPal.BILLING_AGREEMENT_REQUEST_CODE), cancelled.getCancelRequestCode());
    }

    @Test
    public void adyenEncryptsTheCardWithTheKeyOfThePaymentInfo() throws Exception {
        // Adding an Adyen card sends only encrypted fields. The test opens them with the private
        // half of the key pair the backend replacement publishes in its payment info.
        PaymentMethod method = pay(new PaymentRequest(0, "USD", true, false), PaymentMethodType.CREDIT_CARD, PaymentAction.ADD_PAYMENT_METHOD,
                CARD, PaymentProviderType.ADYEN);
        PrivateKey key = server.backend.payments.adyenKey.getPrivate();
        assertTrue(decrypt(method.getEncryptedCardDetails().getEncryptedNumber(), key).contains("\"number\":\"4111111111111111\""));
        assertTrue(decrypt(method.getEncryptedCardDetails().getEncryptedExpiryYear(), key).contains("\"expiryYear\":\"2027\""));
        assertTrue(decrypt(method.getEncryptedCardDetails().getEncryptedSecurityCode(), key).contains("\"cvc\":\"123\""));
    }

    private static String decrypt(String field, PrivateKey key) throws Exception {
        // Splits a field of the form prefix$wrappedKey$sealed. Index 1 is the AES key wrapped with
        // RSA, and index 2 is a 12-byte IV followed by the GCM ciphertext and tag.
        String[] parts = field.split("\\$");
        Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        rsa.init(Cipher.DECRYPT_MODE, key);
        SecretKeySpec aes = new SecretKeySpec(rsa.doFinal(Base64.getDecoder().decode(parts[1])), "AES");
        byte[] sealed = Base64.getDecoder().decode(parts[2]);
        Cipher gcm = Cipher.getInstance("AES/GCM/NoPadding");
        // Tag length 128 bits, with the IV taken as bytes 0 to 11 of the sealed block. The
        // ciphertext passed on therefore starts at offset 12 and is 12 bytes shorter, so a 60-byte
        // block gives a 48-byte ciphertext and tag.
        gcm.init(Cipher.DECRYPT_MODE, aes, new GCMParameterSpec(128, sealed, 0, 12));
        return new String(gcm.doFinal(sealed, 12, sealed.length - 12), StandardCharsets.UTF_8);
    }

    @Test
    public void creditGuardSendsTheDealToTheGatewayOfThePaymentInfo() throws Exception {
        // Binding to port 0 lets the OS pick a free port, which is read back to build the gateway
        // URL below.
        HttpServer gateway = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        AtomicReference<String> received = new AtomicReference<>();
        gateway.createContext("/xpo/Relay", exchange -> {
            // Keeps the URL-decoded body of the last request to the relay path, so the assertions
            // see the XML deal in plain text.
            received.set(URLDecoder.decode(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), StandardCharsets.UTF_8));
            byte[] answer = "<ashrait><response><result>000</result></response></ashrait>".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        gateway.start();
        try {
            // Points the backend's payment info at the local gateway, so the app sends the deal
            // there instead of to a real CreditGuard endpoint.
            server.backend.payments.creditGuardUrl = "http://127.0.0.1:" + gateway.getAddress().getPort() + "/xpo/Relay";
            PaymentRequest setup = new PaymentRequest(0, "ILS", true, false);
            PaymentMethod method = pay(setup, PaymentMethodType.CREDIT_CARD, PaymentAction.ADD_PAYMENT_METHOD, CARD, PaymentProviderType.CREDIT_GUARD);
            // The nonce carries the gateway's reply. The body must hold the card's number, last
            // four digits, MMYY expiry and CVV in this exact order next to the terminal number
            // from the payment info.
            assertTrue(method.getNonce().contains("<result>000</result>"));
            assertTrue(received.get().startsWith("session="));
            assertTrue(received.get().contains("<command>doDeal</command>"));
            assertTrue(received.get().contains("<terminalNumber>0962832</terminalNumber><cardNo>4111111111111111</cardNo><last4D>1111</last4D>"
                    + "<cardExpiration>0327</cardExpiration><cvv>123</cvv>"));
        } finally {
            // Runs even when an assertion fails, so the port is released before the next test.
            gateway.stop(0);
        }
    }

    @Test
    public void googlePayReadinessAndNonceWithTheTotalStatus() {
        // With readiness forced to true, the check answers true straight away.
        GooglePayment.readyToPay = true;
        assertEquals(true, await(BraintreePaymentProvider.getInstance().canAddPaymentMethod(screen, PaymentMethodType.GOOGLE_PAY,
                info(PaymentProviderType.BRAINTREE, PaymentMethodType.GOOGLE_PAY, null))));
        // A TestScheduler stands in for the computation scheduler, so the test can move time on by
        // hand when the readiness check gets no answer.
        TestScheduler clock = new TestScheduler();
        RxJavaPlugins.setComputationSchedulerHandler(scheduler -> clock);
        GooglePayment.readyToPay = null;
        AtomicReference<Object> ready = new AtomicReference<>();
        BraintreePaymentProvider.getInstance().canAddPaymentMethod(screen, PaymentMethodType.GOOGLE_PAY,
                info(PaymentProviderType.BRAINTREE, PaymentMethodType.GOOGLE_PAY, null)).subscribe(ready::set, ready::set);
        // Waits until the flow has attached its fragment while the virtual clock is still at zero.
        // Advancing the clock before then would let the five seconds pass before anything is
        // waiting on them.
        BackendRule.waitFor(() -> clock.now(TimeUnit.SECONDS) == 0 && screen.getSupportFragmentManager().getFragments().size() > 0);
        // Five virtual seconds with no readiness answer make the check give false rather than
        // hang.
        clock.advanceTimeBy(5, TimeUnit.SECONDS);
        BackendRule.waitFor(() -> ready.get() != null);
        assertEquals(false, ready.get());

        holds(server.backend.payments.add(rider, "GOOGLE_PAY", "BRAINTREE", null));
        BraintreeFragment.approvedNonce = "gpay_nonce";
        @SuppressWarnings("unchecked")
        Optional<PaymentMethod> paid = (Optional<PaymentMethod>) await(screen.generatePaymentNonce(new PaymentRequest(1250, "usd", false, true),
                PaymentAction.PURCHASE_CREDIT, "7"));
        assertEquals("gpay_nonce", paid.get().getNonce());
        TransactionInfo shown = GooglePayment.lastRequest.getTransactionInfo();
        assertEquals("12.50", shown.getTotalPrice());
        assertEquals(3, shown.getTotalPriceStatus());
        assertEquals("USD", shown.getCurrencyCode());
        // Adding Google Pay with a zero amount must instead send price status 2.
        pay(new PaymentRequest(0, "USD", true, false), PaymentMethodType.GOOGLE_PAY, PaymentAction.ADD_PAYMENT_METHOD, null, PaymentProviderType.BRAINTREE);
        assertEquals(2, GooglePayment.lastRequest.getTransactionInfo().getTotalPriceStatus());
    }

    @Test
    public void payPalLocalPaymentAndThreeDsFollowTheAmount() {
        BraintreeFragment.approvedNonce = "approved_nonce";
        // Adding a PayPal account gives the approved nonce.
        assertEquals("approved_nonce", pay(new PaymentRequest(0, "USD", true, false), PaymentMethodType.PAYPAL, PaymentAction.ADD_PAYMENT_METHOD,
                null, PaymentProviderType.BRAINTREE).getNonce());

        Payments.Method bank = server.backend.payments.add(rider, "NRCC", "BRAINTREE", null);
        // With a stored NRCC method, a non-zero amount (800) runs a new approval and returns the
        // approved nonce. A zero amount returns the stored method's own token without approval.
        assertEquals("approved_nonce", pay(new PaymentRequest(800, "EUR", false, true), PaymentMethodType.NRCC, PaymentAction.PURCHASE_CREDIT,
                null, PaymentProviderType.BRAINTREE).getNonce());
        assertEquals(bank.token, pay(new PaymentRequest(0, "EUR", false, true), PaymentMethodType.NRCC, PaymentAction.PURCHASE_CREDIT,
                null, PaymentProviderType.BRAINTREE).getNonce());

        Payments.Method card = server.backend.payments.add(rider, "CREDIT_CARD", "BRAINTREE", "1111");
        // For a stored Braintree card, an amount of 500 runs the verification and returns the
        // approved nonce. At zero the stored token comes back even after the approved nonce is
        // cleared.
        assertEquals("approved_nonce", pay(new PaymentRequest(500, "USD", false, true), PaymentMethodType.CREDIT_CARD, PaymentAction.PURCHASE_CREDIT,
                null, PaymentProviderType.BRAINTREE).getNonce());
        BraintreeFragment.approvedNonce = null;
        assertEquals(card.token, pay(new PaymentRequest(0, "USD", false, true), PaymentMethodType.CREDIT_CARD, PaymentAction.PURCHASE_CREDIT,
                null, PaymentProviderType.BRAINTREE).getNonce());
        // With no approved nonce, a non-zero amount cannot be verified and the flow fails with a
        // NonceCreationException.
        assertTrue(fail(screen.startPaymentMethodFlow(new PaymentRequest(500, "USD", false, true), PaymentMethodType.CREDIT_CARD,
                PaymentAction.PURCHASE_CREDIT, null, PaymentProviderType.BRAINTREE)) instanceof NonceCreationException);

        Payments.Method adyenCard = server.backend.payments.add(rider, "CREDIT_CARD", "ADYEN", "4242");
        // The 3DS2 challenge result "Y" must appear in the Adyen nonce. Once the backend sets
        // skip3ds, the same ride request gives the stored card's token instead.
        Adyen3DS2Component.challengeResult = "Y";
        PaymentRequest ride = new PaymentRequest(500, "EUR", false, true);
        assertTrue(pay(ride, PaymentMethodType.CREDIT_CARD, PaymentAction.PURCHASE_CREDIT, null, PaymentProviderType.ADYEN).getNonce()
                .contains("\"threeDSResult\":\"Y\""));
        server.backend.payments.skip3ds = true;
        assertEquals(adyenCard.token, pay(ride, PaymentMethodType.CREDIT_CARD, PaymentAction.PURCHASE_CREDIT, null, PaymentProviderType.ADYEN).getNonce());
    }

    @Test
    public void whatEachProviderAllowsAndWhenThreeDsIsSkipped() {
        // A Single that never emits shows that the answers below come without the payment info
        // ever arriving.
        Single<PaymentInfo> none = Single.never();
        PaymentProvider opal = OpalConnectPaymentProvider.getInstance();
        // Opal Connect allows a wallet only while the rider has none, never a credit card, and
        // does not report the wallet as supported.
        assertEquals(true, await(opal.canAddPaymentMethod(screen, PaymentMethodType.WALLET, none)));
        assertEquals(false, await(opal.canAddPaymentMethod(screen, PaymentMethodType.CREDIT_CARD, none)));
        holds(server.backend.payments.add(rider, "WALLET", "OPAL_CONNECT", null));
        assertEquals(false, await(opal.canAddPaymentMethod(screen, PaymentMethodType.WALLET, none)));
        assertFalse(opal.supportsPaymentMethod(PaymentMethodType.WALLET));

        PaymentProvider wallet = GenericWalletPaymentProvider.getInstance();
        // The generic wallet provider allows adding any method type but supports none of them.
        // Asking it for a nonce therefore fails with PaymentMethodNotSupportedException.
        for (PaymentMethodType type : PaymentMethodType.values()) {
            assertEquals(true, await(wallet.canAddPaymentMethod(screen, type, none)));
            assertFalse(wallet.supportsPaymentMethod(type));
        }
        assertTrue(fail(wallet.requestPaymentNonce(screen, null, PaymentMethodType.WALLET, none)) instanceof PaymentMethodNotSupportedException);

        PaymentRequest ride = new PaymentRequest(900, "USD", false, true);
        PaymentProvider adyen = AdyenPaymentProvider.getInstance();
        // Adyen follows the backend's skip3ds flag in the payment info. Braintree still answers
        // false when that flag is set.
        assertEquals(false, await(adyen.isSkip3dsRequired(info(PaymentProviderType.ADYEN, PaymentMethodType.CREDIT_CARD, ride))));
        server.backend.payments.skip3ds = true;
        assertEquals(true, await(adyen.isSkip3dsRequired(info(PaymentProviderType.ADYEN, PaymentMethodType.CREDIT_CARD, ride))));
        assertEquals(false, await(BraintreePaymentProvider.getInstance().isSkip3dsRequired(info(PaymentProviderType.BRAINTREE,
                PaymentMethodType.CREDIT_CARD, ride))));
    }
}
