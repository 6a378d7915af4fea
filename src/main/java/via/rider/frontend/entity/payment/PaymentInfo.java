package via.rider.frontend.entity.payment;

import com.fasterxml.jackson.databind.JsonNode;

/**
 * What the backend gives a payment provider for one payment: the provider (the one the backend adds new
 * methods with, when none was asked for), its client token, the amount in cents and its currency, the saved
 * method's nonce, and the provider's own settings (Adyen's action and encryption key, the card gateway's
 * address and session, the local payment type).
 */
public class PaymentInfo {
    private PaymentProviderType paymentProviderType;
    private String clientToken;
    private String amount;
    private String currencyName;
    private String nonce;
    private String paymentType;
    private JsonNode paymentAction;
    private String clientEncryptionKey;
    private boolean skip3ds;
    private String apiUrl;
    private String paymentSession;
    private String terminalNumber;
    private String providerLocale;

    public PaymentProviderType getPaymentProviderType() {
        return paymentProviderType;
    }

    public String getClientToken() {
        return clientToken;
    }

    public String getAmount() {
        return amount;
    }

    public String getCurrencyName() {
        return currencyName;
    }

    public String getNonce() {
        return nonce;
    }

    public String getPaymentType() {
        return paymentType;
    }

    public JsonNode getPaymentAction() {
        return paymentAction;
    }

    public String getClientEncryptionKey() {
        return clientEncryptionKey;
    }

    public boolean shouldSkip3ds() {
        return skip3ds;
    }

    public String getApiUrl() {
        return apiUrl;
    }

    public String getPaymentSession() {
        return paymentSession;
    }

    public String getTerminalNumber() {
        return terminalNumber;
    }

    public String getProviderLocale() {
        return providerLocale;
    }
}
