/*
 * Account snapshot for the rider; it is Serializable, so it can be kept or passed along whole.
 * Unlike the other replies, riderAccount and personas have setters, so code holding this object
 * can swap in a newer account or profile set without fetching again. The other seven fields keep
 * the values they arrived with.
 */
package via.rider.frontend.response;

import java.io.Serializable;
import java.util.List;

import via.rider.frontend.entity.person.Personas;
import via.rider.frontend.entity.purchase.BuyRidesInfo;
import via.rider.frontend.entity.purchase.CreditPurchaseOption;
import via.rider.frontend.entity.rider.RiderAccount;
import via.rider.frontend.entity.rider.WavInfo;
import via.rider.frontend.entity.rider.concessions.GetAccountConcessionsSettings;
import via.rider.frontend.entity.rider.services.ActiveSubService;

/**
 * The rider's account: profile, payment methods and balance, the profiles (personas), the sub-services
 * open to it, ride credit for sale and the pass, and the accessibility settings.
 */
public class GetAccountResponse implements Serializable {
    private RiderAccount riderAccount;
    private List<ActiveSubService> activeSubServices;
    private Personas personas;
    /**
     * Both lists hold the same CreditPurchaseOption type, one for ride credit and one for
     * subscriptions. The element type doesn't tell them apart, so callers must pick the right
     * getter.
     */
    private List<CreditPurchaseOption> creditPurchaseOptions;
    private List<CreditPurchaseOption> subscriptionPurchaseOptions;
    private BuyRidesInfo buyRidesInfo;
    private String passName;
    private WavInfo wavInfo;
    private GetAccountConcessionsSettings concessionSettings;

    public RiderAccount getRiderAccount() {
        return riderAccount;
    }

    /**
     * Replaces the account in place; anything already holding this response sees the new value.
     */
    public void setRiderAccount(RiderAccount riderAccount) {
        this.riderAccount = riderAccount;
    }

    public List<ActiveSubService> getActiveSubServices() {
        return activeSubServices;
    }

    public Personas getPersonas() {
        return personas;
    }

    /**
     * Replaces the profiles in place, the same way setRiderAccount replaces the account.
     */
    public void setPersonas(Personas personas) {
        this.personas = personas;
    }

    public List<CreditPurchaseOption> getCreditPurchaseOptions() {
        return creditPurchaseOptions;
    }

    public List<CreditPurchaseOption> getSubscriptionPurchaseOptions() {
        return subscriptionPurchaseOptions;
    }

    public BuyRidesInfo getBuyRidesInfo() {
        return buyRidesInfo;
    }

    public String getPassName() {
        return passName;
    }

    public WavInfo getWavInfo() {
        return wavInfo;
    }

    public GetAccountConcessionsSettings getConcessionSettings() {
        return concessionSettings;
    }
}
