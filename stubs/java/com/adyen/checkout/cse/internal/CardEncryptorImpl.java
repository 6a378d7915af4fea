// Stand-in for Adyen's client-side encryption library (not served here): encrypts each card field for real
// with the processor's RSA public key ("exponent|modulus" in hex): a fresh AES key per field encrypts
// {"field": value, "generationtime": ...}, and the RSA key encrypts that AES key.
package com.adyen.checkout.cse.internal;

import android.util.Base64;

import com.adyen.checkout.cse.Card;
import com.adyen.checkout.cse.EncryptedCard;
import com.adyen.checkout.cse.EncryptionException;

import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.RSAPublicKeySpec;
import java.nio.charset.StandardCharsets;
import java.time.Instant;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

public class CardEncryptorImpl {
    public EncryptedCard encryptFields(Card card, String publicKey) {
        try {
            String[] parts = publicKey.split("\\|");
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new RSAPublicKeySpec(new BigInteger(parts[1], 16), new BigInteger(parts[0], 16)));
            String time = Instant.now().toString();
            return new EncryptedCard(encrypt(key, "number", card.getNumber(), time),
                    encrypt(key, "expiryMonth", card.getExpiryMonth(), time),
                    encrypt(key, "expiryYear", card.getExpiryYear(), time),
                    encrypt(key, "cvc", card.getSecurityCode(), time));
        } catch (GeneralSecurityException | RuntimeException e) {
            throw new EncryptionException("Card encryption failed", e);
        }
    }

    private static String encrypt(PublicKey rsaKey, String name, Object value, String time) throws GeneralSecurityException {
        if (value == null) return null;
        String json = "{\"" + name + "\":\"" + value + "\",\"generationtime\":\"" + time + "\"}";
        KeyGenerator generator = KeyGenerator.getInstance("AES");
        generator.init(256);
        SecretKey aesKey = generator.generateKey();
        byte[] iv = new byte[12];
        new SecureRandom().nextBytes(iv);
        Cipher aes = Cipher.getInstance("AES/GCM/NoPadding");
        aes.init(Cipher.ENCRYPT_MODE, aesKey, new GCMParameterSpec(128, iv));
        byte[] body = aes.doFinal(json.getBytes(StandardCharsets.UTF_8));
        byte[] sealed = new byte[iv.length + body.length];
        System.arraycopy(iv, 0, sealed, 0, iv.length);
        System.arraycopy(body, 0, sealed, iv.length, body.length);
        Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        rsa.init(Cipher.ENCRYPT_MODE, rsaKey);
        return "adyenan0_1_1$" + Base64.encodeToString(rsa.doFinal(aesKey.getEncoded()), Base64.NO_WRAP)
                + "$" + Base64.encodeToString(sealed, Base64.NO_WRAP);
    }
}
