package via.rider.frontend.entity.ride;

import java.io.Serializable;

import via.rider.infra.entity.announcement.Announcement;

/** A proposal as the rider sees it: the offer, who runs it, and terms to accept first (if any). */
public class ProposalRide implements Serializable {
    private RideProposal proposal;
    private RideSupplier rideSupplier;
    private Announcement announcement;

    public RideProposal getProposal() {
        return proposal;
    }

    public RideSupplier getRideSupplier() {
        return rideSupplier;
    }

    public Announcement getAnnouncement() {
        return announcement;
    }
}
