/*
 * Carries to the searching-for-driver screen what it needs about a booked proposal: trip ends,
 * pickup time, passenger count, ride, payment method, supplier, entry screen and time slot.
 * ProposalViewModel builds one on the move from the accept request to searching and sends it as a
 * view action's data. Every field is set once in the constructor, and each getter returns it as
 * stored.
 */
package via.rider.viewmodel;

import via.rider.analytics.enums.AccessFromScreenEnum;
import via.rider.frontend.entity.location.LatLng;
import via.rider.frontend.entity.payment.PaymentMethod;
import via.rider.frontend.entity.ride.ProposalRide;
import via.rider.frontend.entity.ride.RideSupplier;

/** A booked proposal to wait for a driver for; a null pickup time means now. */
public class StartSearchingPayload {
    private final LatLng origin;
    private final LatLng destination;
    /**
     * Boxed so that null can stand for a pickup now.
     */
    private final Long pickupTime;
    private final int passengers;
    private final ProposalRide proposal;
    private final PaymentMethod paymentMethod;
    private final RideSupplier rideSupplier;
    private final AccessFromScreenEnum accessFromScreen;
    /**
     * Null in the payload ProposalViewModel builds.
     */
    private final String timeSlot;

    /**
     * Does no checks; nulls are stored as given, apart from the primitive passenger count.
     */
    public StartSearchingPayload(LatLng origin, LatLng destination, Long pickupTime, int passengers, ProposalRide proposal,
                                 PaymentMethod paymentMethod, RideSupplier rideSupplier, AccessFromScreenEnum accessFromScreen,
                                 String timeSlot) {
        this.origin = origin;
        this.destination = destination;
        this.pickupTime = pickupTime;
        this.passengers = passengers;
        this.proposal = proposal;
        this.paymentMethod = paymentMethod;
        this.rideSupplier = rideSupplier;
        this.accessFromScreen = accessFromScreen;
        this.timeSlot = timeSlot;
    }

    public LatLng getOrigin() {
        return origin;
    }

    public LatLng getDestination() {
        return destination;
    }

    public Long getPickupTime() {
        return pickupTime;
    }

    public int getPassengers() {
        return passengers;
    }

    public ProposalRide getProposal() {
        return proposal;
    }

    public PaymentMethod getPaymentMethod() {
        return paymentMethod;
    }

    public RideSupplier getRideSupplier() {
        return rideSupplier;
    }

    public AccessFromScreenEnum getAccessFromScreen() {
        return accessFromScreen;
    }

    public String getTimeSlot() {
        return timeSlot;
    }
}
