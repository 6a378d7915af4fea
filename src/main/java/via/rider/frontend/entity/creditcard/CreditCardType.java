/*
 * Maps each card network to the string resource id of its display name, fixed per constant.
 */
package via.rider.frontend.entity.creditcard;

import bubble.dan.R;

/** Card networks, with the name shown for each. */
public enum CreditCardType {
    VISA(R.string.card_visa), MASTERCARD(R.string.card_mastercard), AMEX(R.string.card_amex), DISCOVER(R.string.card_discover);

    private final int cardNameId;

    CreditCardType(int cardNameId) {
        this.cardNameId = cardNameId;
    }

    public int getCardNameId() {
        return cardNameId;
    }
}
