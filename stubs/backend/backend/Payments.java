// Stand-in for the rider backend server: the riders' payment methods, and the payment info that each
// payment provider needs for a payment (client token, amount, saved nonce, the provider's settings).
package backend;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.interfaces.RSAPublicKey;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class Payments {
    public static class Method {
        public final long id;
        public final String type;
        public final String provider;
        public final String lastFour;
        public boolean isDefault;
        public final String token = "vault_" + UUID.randomUUID().toString().replace("-", "");

        Method(long id, String type, String provider, String lastFour) {
            this.id = id;
            this.type = type;
            this.provider = provider;
            this.lastFour = lastFour;
        }

        ObjectNode details() {
            ObjectNode details = RiderBackend.object().put("id", id).put("paymentMethod", type).put("paymentProviderType", provider)
                    .put("isDefault", isDefault);
            details.set("viewableCardDetails", RiderBackend.object().put("lastFourDigits", lastFour));
            return details;
        }
    }

    private final Riders riders;
    private final AtomicLong ids = new AtomicLong(500);
    private final Map<Long, List<Method>> methods = new ConcurrentHashMap<>();
    /** Settings of the processors: the card gateway's address, its terminal, Adyen's key pair, 3DS waiver. */
    public String creditGuardUrl;
    public String terminalNumber = "0962832";
    public String localPaymentType = "ideal";
    public String cardProvider = "BRAINTREE";
    public boolean skip3ds;
    public final KeyPair adyenKey;
    /** What turning auto-refill on charges first (cents), for the payment info of that purchase; Accounts knows it. */
    java.util.function.LongSupplier autoRefillCents = () -> 0;

    Payments(Riders riders) {
        this.riders = riders;
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            adyenKey = generator.generateKeyPair();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    void register(RiderBackend backend) {
        backend.on("payments/info", this::info);
        backend.on("payments/method/add", this::add);
    }

    /** The rider's payment methods (a live list). */
    public List<Method> methods(Riders.Rider rider) {
        return methods.computeIfAbsent(rider.id, id -> new CopyOnWriteArrayList<>());
    }

    /** Adds a payment method to the rider's profile; the first one becomes the default. */
    public Method add(Riders.Rider rider, String type, String provider, String lastFour) {
        List<Method> list = methods(rider);
        Method method = new Method(ids.incrementAndGet(), type, provider, lastFour);
        method.isDefault = list.isEmpty();
        list.add(method);
        return method;
    }

    /** Without a provider asked for, the one new methods are added with; a method may be set up before its rider exists (sign-up). */
    private Object info(JsonNode request) throws RiderBackend.Fault {
        String action = RiderBackend.text(request, "paymentAction");
        Riders.Rider rider = !request.hasNonNull("whoAmI") && "ADD_PAYMENT_METHOD".equals(action) ? null : riders.authenticate(request);
        String asked = RiderBackend.text(request, "paymentProviderType");
        String provider = asked != null ? asked : cardProvider;
        String type = RiderBackend.text(request, "paymentMethodType");
        long cents = request.path("priceInCents").asLong("FIRST_RECURRING_PURCHASE_CREDIT".equals(action) ? autoRefillCents.getAsLong() : 0);
        Method saved = rider == null ? null : methods.getOrDefault(rider.id, List.of()).stream()
                .filter(m -> m.type.equals(type) && m.provider.equals(provider)).findFirst().orElse(null);
        String currency = RiderBackend.text(request, "currency");
        ObjectNode info = RiderBackend.object().put("paymentProviderType", provider)
                .put("clientToken", provider.toLowerCase() + "_" + (rider == null ? "new" : rider.id) + "_" + UUID.randomUUID())
                .put("amount", String.valueOf(cents)).put("currencyName", currency == null ? "USD" : currency).put("paymentType", localPaymentType);
        if (saved != null) info.put("nonce", saved.token);
        if ("ADYEN".equals(provider)) {
            RSAPublicKey key = (RSAPublicKey) adyenKey.getPublic();
            info.put("clientEncryptionKey", key.getPublicExponent().toString(16) + "|" + key.getModulus().toString(16)).put("skip3ds", skip3ds);
            boolean payPal = "PAYPAL".equals(type);
            if (payPal || (cents > 0 && saved != null)) {
                info.set("paymentAction", RiderBackend.object().put("type", payPal ? "redirect" : "threeDS2").put("paymentData", UUID.randomUUID().toString()));
            }
        } else if ("CREDIT_GUARD".equals(provider)) {
            info.put("apiUrl", creditGuardUrl).put("paymentSession", UUID.randomUUID().toString()).put("terminalNumber", terminalNumber)
                    .put("providerLocale", "EN");
        }
        return info;
    }

    /**
     * The last four digits of a method being set up (PaymentMethodForInit) that its provider verified: it holds the
     * provider's nonce or the card encrypted for the provider, which Adyen's private key opens and which must hold a card number.
     */
    String verifiedLastFour(JsonNode paymentMethod) throws RiderBackend.Fault {
        String nonce = RiderBackend.text(paymentMethod, "paymentMethodNonce");
        JsonNode card = paymentMethod.path("creditCardDetails");
        if ((nonce == null || nonce.isEmpty()) && !card.hasNonNull("encryptedCardDetails")) {
            throw Riders.fault("CreditCardInvalid", "The card could not be verified.");
        }
        if (!card.hasNonNull("encryptedCardDetails")) return RiderBackend.text(card.path("viewableCardDetails"), "lastFourDigits");
        String number = decrypt(RiderBackend.text(card.path("encryptedCardDetails"), "encryptedNumber"));
        if (!isCardNumber(number)) throw Riders.fault("CreditCardInvalid", "This is not a valid card number.");
        return number.substring(number.length() - 4);
    }

    /** A field encrypted as Adyen's client-side encryption does ("prefix$RSA-sealed AES key$IV and AES-GCM body"): its card number. */
    private String decrypt(String field) throws RiderBackend.Fault {
        try {
            String[] parts = field.split("\\$");
            Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            rsa.init(Cipher.DECRYPT_MODE, adyenKey.getPrivate());
            SecretKeySpec aesKey = new SecretKeySpec(rsa.doFinal(Base64.getDecoder().decode(parts[1])), "AES");
            byte[] sealed = Base64.getDecoder().decode(parts[2]);
            Cipher aes = Cipher.getInstance("AES/GCM/NoPadding");
            aes.init(Cipher.DECRYPT_MODE, aesKey, new GCMParameterSpec(128, sealed, 0, 12));
            return RiderBackend.JSON.readTree(aes.doFinal(sealed, 12, sealed.length - 12)).path("number").asText();
        } catch (GeneralSecurityException | IOException | RuntimeException e) {
            throw Riders.fault("CreditCardInvalid", "The card could not be verified.");
        }
    }

    /** A card number: 12 to 19 digits whose last one is the Luhn check digit of the others. */
    static boolean isCardNumber(String number) {
        if (!number.matches("\\d{12,19}")) return false;
        int sum = 0;
        for (int i = 0; i < number.length(); i++) {
            int digit = number.charAt(number.length() - 1 - i) - '0';
            sum += i % 2 == 0 ? digit : digit * 2 > 9 ? digit * 2 - 9 : digit * 2;
        }
        return sum % 10 == 0;
    }

    /** The nonce of a payment's method (the payment flow's); none: refused for the reason given. */
    static String nonce(JsonNode paymentMethod, String why) throws RiderBackend.Fault {
        String nonce = RiderBackend.text(paymentMethod, "nonce");
        if (nonce == null) throw Riders.fault("PaymentError", why);
        return nonce;
    }

    private Object add(JsonNode request) throws RiderBackend.Fault {
        Riders.Rider rider = riders.authenticate(request);
        JsonNode paymentMethod = request.path("paymentMethod");
        Method method = add(rider, paymentMethod.path("paymentMethod").asText(), cardProvider, verifiedLastFour(paymentMethod));
        ObjectNode reply = RiderBackend.object().put("message", "Your payment method was added.");
        reply.set("paymentMethodDetails", method.details());
        reply.set("creditCard", method.details().get("viewableCardDetails"));
        return reply;
    }
}
