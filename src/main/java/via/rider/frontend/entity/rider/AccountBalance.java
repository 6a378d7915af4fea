package via.rider.frontend.entity.rider;

import java.io.Serializable;

/** The rider's ride credit: the amount (in cents), its text with and without the pass, and auto-refill. */
public class AccountBalance implements Serializable {
    private Double balanceRideCredit;
    private String balanceAsString;
    private String balanceWithoutPassAsString;
    private Boolean doAutoRefill;
    private String multiCurrencyMessage;

    public Double getBalanceRideCredit() {
        return balanceRideCredit;
    }

    public String getBalanceAsString() {
        return balanceAsString;
    }

    public String getBalanceWithoutPassAsString() {
        return balanceWithoutPassAsString;
    }

    public boolean getDoAutoRefill() {
        return Boolean.TRUE.equals(doAutoRefill);
    }

    public String getMultiCurrencyMessage() {
        return multiCurrencyMessage;
    }
}
