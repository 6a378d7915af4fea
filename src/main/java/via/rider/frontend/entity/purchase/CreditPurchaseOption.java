package via.rider.frontend.entity.purchase;

import java.io.Serializable;

/** An amount of ride credit for sale: what it costs, what it grants and the text confirming the purchase. */
public class CreditPurchaseOption implements Serializable {
    private long id;
    private int amountToPayInCents;
    private int amountGrantedInCents;
    private String currency;
    private String title;
    private String optionConfirmation;

    public long getId() {
        return id;
    }

    public int getAmountToPayInCents() {
        return amountToPayInCents;
    }

    public int getAmountGrantedInCents() {
        return amountGrantedInCents;
    }

    public String getCurrency() {
        return currency;
    }

    public String getTitle() {
        return title;
    }

    public String getOptionConfirmation() {
        return optionConfirmation;
    }
}
