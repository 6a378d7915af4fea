package via.rider.frontend.entity.creditcard;

import java.io.Serializable;

/** What the rider may see of a saved card. */
public class ViewableCardDetails implements Serializable {
    private String lastFourDigits;
    private boolean commuterBenefit;
    private boolean corporateOnly;
    private String billingZip;
    private String ccName;
    private CreditCardType creditCardType;

    public ViewableCardDetails() {
    }

    /** What the rider may see of a card typed into the card form. */
    public ViewableCardDetails(String lastFourDigits, String billingZip) {
        this.lastFourDigits = lastFourDigits;
        this.billingZip = billingZip;
    }

    public String getLastFourDigits() {
        return lastFourDigits;
    }

    public boolean isCommuterBenefit() {
        return commuterBenefit;
    }

    public boolean isCorporateOnly() {
        return corporateOnly;
    }

    public String getBillingZip() {
        return billingZip;
    }

    /** The card's name as the organisation that issued a corporate card calls it. */
    public String getCCName() {
        return ccName;
    }

    /** The card's network; null when unknown. */
    public CreditCardType getCreditCardType() {
        return creditCardType;
    }
}
