/*
 * Holds the card form's input as fixed values and reduces the card number to its digits on
 * construction; the expiry, CVV and postal code are kept as given.
 */
package via.rider.components.payment.creditcard;

import via.rider.card.model.ExpiryDateInfo;

/** The card the rider typed into the card form. */
public class CreditCardData {
    private final CardNumber cardNumber;
    private final ExpiryDateInfo expiration;
    private final String cvv;
    private final String postalCode;

    public CreditCardData(String cardNumber, ExpiryDateInfo expiration, String cvv, String postalCode) {
        this.cardNumber = new CardNumber(cardNumber);
        this.expiration = expiration;
        this.cvv = cvv;
        this.postalCode = postalCode;
    }

    public CardNumber getCardNumber() {
        return cardNumber;
    }

    public ExpiryDateInfo getExpiration() {
        return expiration;
    }

    public String getCvv() {
        return cvv;
    }

    public String getPostalCode() {
        return postalCode;
    }

    /** The card number, kept as its digits (spaces and dashes typed with it are dropped). */
    public static class CardNumber {
        private final String number;

        CardNumber(String typed) {
            // Drops every non-digit, e.g. "4111 1111-1111 1234" becomes "4111111111111234"; the
            // typed text must not be null.
            number = typed.replaceAll("[^0-9]", "");
        }

        public String getNumber() {
            return number;
        }

        public String getLastFourDigits() {
            // Math.max keeps the start index at zero for short numbers, so "12" returns "12" and
            // an empty number returns "".
            return number.substring(Math.max(0, number.length() - 4));
        }
    }
}
