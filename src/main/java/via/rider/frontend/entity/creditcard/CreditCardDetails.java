package via.rider.frontend.entity.creditcard;

import java.io.Serializable;

/** A card as the server describes it when a payment method is set up, with its fields encrypted for the provider that asks for them. */
public class CreditCardDetails implements Serializable {
    private ViewableCardDetails viewableCardDetails;
    private EncryptedCardDetails encryptedCardDetails;

    public CreditCardDetails(ViewableCardDetails viewableCardDetails, EncryptedCardDetails encryptedCardDetails) {
        this.viewableCardDetails = viewableCardDetails;
        this.encryptedCardDetails = encryptedCardDetails;
    }

    public ViewableCardDetails getViewableCardDetails() {
        return viewableCardDetails;
    }
}
