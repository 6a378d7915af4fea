package via.rider.frontend.entity.ride;

import java.io.Serializable;

/** An offer for a ride: price (in cents), minutes to pickup, seconds until it expires. */
public class RideProposal implements Serializable {
    private Long proposalId;
    private long priceCents;
    private String currency;
    private int pickupEtaMinutes;
    private Double timeToExpiry;

    public Long getProposalId() {
        return proposalId;
    }

    public long getPriceCents() {
        return priceCents;
    }

    public String getCurrency() {
        return currency;
    }

    public int getPickupEtaMinutes() {
        return pickupEtaMinutes;
    }

    public Double getTimeToExpiry() {
        return timeToExpiry;
    }
}
