// Stand-in for Adyen's client-side encryption library (not served here): the card fields to encrypt.
package com.adyen.checkout.cse;

public class Card {
    String number;
    Integer expiryMonth;
    Integer expiryYear;
    String securityCode;

    public String getNumber() {
        return number;
    }

    public Integer getExpiryMonth() {
        return expiryMonth;
    }

    public Integer getExpiryYear() {
        return expiryYear;
    }

    public String getSecurityCode() {
        return securityCode;
    }

    public static class Builder {
        private final Card card = new Card();

        public Builder setNumber(String number) {
            card.number = number;
            return this;
        }

        public Builder setExpiryDate(int month, int year) {
            card.expiryMonth = month;
            card.expiryYear = year;
            return this;
        }

        public Builder setSecurityCode(String securityCode) {
            card.securityCode = securityCode;
            return this;
        }

        public Card build() {
            return card;
        }
    }
}
