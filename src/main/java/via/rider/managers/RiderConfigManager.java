/*
 * Holds rider configuration in one process-wide instance that is created on first use. It keeps
 * the payment method types taken from a list of payment method infos, and a map of locations keyed
 * by id.
 */
package via.rider.managers;

import io.reactivex.Observable;

import java.util.List;
import java.util.Map;

import via.rider.ViaRiderApplication;
import via.rider.components.timepicker.ProposalPreschedulingView;
import via.rider.frontend.entity.location.LocationData;
import via.rider.frontend.entity.payment.PaymentMethodInfo;
import via.rider.frontend.entity.payment.PaymentMethodType;
import via.rider.frontend.response.GetRiderConfigurationResponse;
import via.rider.frontend.response.PrescheduledTimeslotsResponse;

/**
 * This class holds rider configuration information.
 */

public final class RiderConfigManager {
    private List<PaymentMethodType> paymentMethodTypes;

    private Map<Integer, LocationData> locationsById;
    private static RiderConfigManager instance;

    private RiderConfigManager() {
        // Calling AppPreferences here creates its shared instance with the application context if
        // it does not exist yet; the returned flag is not stored.
        AppPreferences.getInstance(ViaRiderApplication.getInstance().getApplicationContext()).isDropoffFirstEnabled();
    }

    public static RiderConfigManager getInstance() {
        if (instance == null) {
            instance = new RiderConfigManager();
        }
        return instance;
    }

    public void handleRiderConfiguration(GetRiderConfigurationResponse response) {

    }

    public void handleProposalPrescheduling(ProposalPreschedulingView proposalPreschedulingView) {

    }

    public void handlePrescheduledTimeslots(PrescheduledTimeslotsResponse response) {

    }

    public void setPaymentMethodTypes(List<PaymentMethodInfo> paymentMethodInfoList) {
        // Maps each info to its type in input order and collects them synchronously. RxJava
        // rejects a null list, or a null type from the mapper, with a NullPointerException.
        paymentMethodTypes = Observable.fromIterable(paymentMethodInfoList).map(PaymentMethodInfo::getPaymentMethodType).toList().blockingGet();
    }

    public Map<Integer, LocationData> setLocationsById(Map<Integer, LocationData> locationsById) {
        this.locationsById = locationsById;
        // Returns the same map it stored, without copying, so later changes made by the caller are
        // visible here.
        return locationsById;
    }

    public int identityOf(int locationId) {
        return locationId;
    }
}
