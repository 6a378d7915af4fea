/*
 * Holds a proposal state's data and builds changed copies through with* methods, each returning a
 * new payload instead of altering this one. Every with* keeps the trip, but the other fields
 * differ: withError keeps the pick and payment method, withPaymentMethod and withRideSchedule
 * clear the error, and withProposals, withSelected and withRideSchedule drop the payment method. A
 * null proposal list is stored as an empty list, so getProposals never returns null.
 */
package via.rider.statemachine.payload;

import java.util.Collections;
import java.util.List;

import via.rider.components.timepicker.timeslots.RideSchedule;
import via.rider.contracts.CorePayloadProvider;
import via.rider.frontend.entity.payment.PaymentMethod;
import via.rider.frontend.entity.ride.ProposalRide;
import via.rider.infra.frontend.error.APIError;

/**
 * A proposal state's data: the trip, the pickup time and repeat it is booked for (none: now), the proposals
 * offered, the one picked, the last error and the payment method it is booked with.
 */
public class ProposalStatePayload implements CorePayloadProvider {
    private final CorePayload corePayload;
    private final List<ProposalRide> proposals;
    private final ProposalContainer selectedProposalContainer;
    private final APIError error;
    private final PaymentMethod paymentMethod;
    private final RideSchedule rideSchedule;

    public ProposalStatePayload(CorePayload corePayload, List<ProposalRide> proposals, ProposalContainer selected,
                                APIError error, PaymentMethod paymentMethod, RideSchedule rideSchedule) {
        this.corePayload = corePayload;
        // Collections.emptyList() is immutable, so adding to the list of a payload built with null
        // proposals throws UnsupportedOperationException.
        this.proposals = proposals == null ? Collections.emptyList() : proposals;
        this.selectedProposalContainer = selected;
        this.error = error;
        this.paymentMethod = paymentMethod;
        this.rideSchedule = rideSchedule;
    }

    public ProposalStatePayload(CorePayload corePayload) {
        this(corePayload, null, null, null, null, null);
    }

    @Override
    public CorePayload getCorePayload() {
        return corePayload;
    }

    public List<ProposalRide> getProposals() {
        return proposals;
    }

    public ProposalContainer getSelectedProposalContainer() {
        return selectedProposalContainer;
    }

    public APIError getError() {
        return error;
    }

    public PaymentMethod getPaymentMethod() {
        return paymentMethod;
    }

    public RideSchedule getRideSchedule() {
        return rideSchedule;
    }

    public ProposalStatePayload withProposals(List<ProposalRide> list) {
        // Picks the first proposal by default: a list of three gives a selection at index 0, while
        // an empty list leaves nothing picked. A null list throws here because isEmpty is called
        // on it.
        return new ProposalStatePayload(corePayload, list, list.isEmpty() ? null : new ProposalContainer(list.get(0), 0), null, null, rideSchedule);
    }

    public ProposalStatePayload withSelected(int index) {
        // No bounds check: an index outside 0..size-1, including any index on an empty list,
        // throws IndexOutOfBoundsException from get.
        return new ProposalStatePayload(corePayload, proposals, new ProposalContainer(proposals.get(index), index), null, null, rideSchedule);
    }

    public ProposalStatePayload withError(APIError apiError) {
        // Only the error changes; the proposals, pick, payment method and schedule all carry over.
        return new ProposalStatePayload(corePayload, proposals, selectedProposalContainer, apiError, paymentMethod, rideSchedule);
    }

    public ProposalStatePayload withPaymentMethod(PaymentMethod method) {
        // Setting a payment method clears any stored error but keeps the picked proposal and the
        // schedule.
        return new ProposalStatePayload(corePayload, proposals, selectedProposalContainer, null, method, rideSchedule);
    }

    public ProposalStatePayload withRideSchedule(RideSchedule schedule) {
        // Replacing the schedule also clears both the error and the payment method.
        return new ProposalStatePayload(corePayload, proposals, selectedProposalContainer, null, null, schedule);
    }
}
