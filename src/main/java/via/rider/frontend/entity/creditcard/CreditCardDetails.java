package via.rider.frontend.entity.creditcard;

import java.io.Serializable;

/** A card as the server describes it when a payment method is set up. */
public class CreditCardDetails implements Serializable {
    private ViewableCardDetails viewableCardDetails;

    public ViewableCardDetails getViewableCardDetails() {
        return viewableCardDetails;
    }
}
