package via.rider.frontend.entity.ride;

import java.io.Serializable;

import via.rider.frontend.entity.location.LatLng;

/** An offer for a ride: price (in cents), minutes to pickup and to dropoff, seconds until it expires. */
public class RideProposal implements Serializable {
    private Long proposalId;
    private LatLng pickup;
    private LatLng dropoff;
    private long priceCents;
    private String currency;
    private int pickupEtaMinutes;
    private int dropoffEtaMinutes;
    private Double timeToExpiry;

    public Long getProposalId() {
        return proposalId;
    }

    public LatLng getPickup() {
        return pickup;
    }

    public LatLng getDropoff() {
        return dropoff;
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

    public int getDropoffEtaMinutes() {
        return dropoffEtaMinutes;
    }

    public Double getTimeToExpiry() {
        return timeToExpiry;
    }
}
