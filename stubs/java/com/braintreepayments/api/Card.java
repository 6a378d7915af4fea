// Stand-in for Braintree Android v3's Card (payment SDK, not served here): tokenizes a card at the gateway.
package com.braintreepayments.api;

import com.braintreepayments.api.models.CardBuilder;

public class Card {
    public static void tokenize(BraintreeFragment fragment, CardBuilder cardBuilder) {
        fragment.answer(0);
    }
}
