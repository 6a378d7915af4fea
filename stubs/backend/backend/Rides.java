// Stand-in for the rider backend server: ride proposals, booking, and the heartbeat that reports the ride.
package backend;

import static backend.Riders.fault;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Proposals priced from the distance; a booked ride waits for a driver for {@link #searchingHeartBeats}
 * heartbeats and is then accepted by a driver. The operators may set an announcement for riders still waiting.
 */
public class Rides {
    public static class Proposal {
        public final long id;
        final long riderId;
        final JsonNode origin;
        final JsonNode destination;
        public final long priceCents;
        public final int pickupEtaMinutes;
        final String supplier;

        Proposal(long id, long riderId, JsonNode origin, JsonNode destination, long priceCents, int pickupEtaMinutes, String supplier) {
            this.id = id;
            this.riderId = riderId;
            this.origin = origin;
            this.destination = destination;
            this.priceCents = priceCents;
            this.pickupEtaMinutes = pickupEtaMinutes;
            this.supplier = supplier;
        }
    }

    public static class Ride {
        public final long id;
        public final Proposal proposal;
        public String status = "SEARCHING_FOR_DRIVER";
        public String paymentNonce;
        int heartBeats;
        /** The id of the operators' announcement this ride's heartbeat carried. */
        String announced;

        Ride(long id, Proposal proposal) {
            this.id = id;
            this.proposal = proposal;
        }
    }

    private final RiderBackend backend;
    private final AtomicLong ids = new AtomicLong(5000);
    public final Map<Long, Proposal> proposals = new ConcurrentHashMap<>();
    public final Map<Long, Ride> rides = new ConcurrentHashMap<>();
    /** Heartbeats a booked ride answers "searching for a driver" before a driver accepts it. */
    public volatile int searchingHeartBeats = 1;
    /** The operators' announcement to riders waiting for a driver: each ride's heartbeat carries it once, as a delayed assignment. */
    public volatile JsonNode announcement;
    /** App versions the backend no longer serves: asking for proposals with one is refused. */
    public final Set<String> unsupportedAppVersions = ConcurrentHashMap.newKeySet();

    Rides(RiderBackend backend) {
        this.backend = backend;
    }

    void register(RiderBackend backend) {
        backend.on("rider/ride/proposals", this::proposals);
        backend.on("rider/ride/accept", this::accept);
        backend.on("rider/heartbeat", this::heartBeat);
        backend.on("rider/ride/proposal/cancel", this::cancelProposal);
        backend.on("rider/ride/cancel", this::cancelRide);
    }

    /** Within the city's area, a shared ride (2.50 + 1.20 per km) and a private one (1.8 times that, 2 minutes sooner); for later, at a timeslot on offer. */
    private Object proposals(JsonNode request) throws RiderBackend.Fault {
        Riders.Rider rider = backend.riders.authenticate(request);
        if (unsupportedAppVersions.contains(request.path("clientDetails").path("appVersion").asText())) {
            throw fault("UnsupportedAppVersion", "This version of the app is no longer supported. Please update it.");
        }
        JsonNode origin = request.path("origin"), destination = request.path("destination");
        if (!origin.has("latitude") || !destination.has("latitude")) {
            throw fault("APIError", "Please set both pickup and dropoff.");
        }
        double fromLat = origin.path("latitude").asDouble(), fromLng = origin.path("longitude").asDouble();
        double toLat = destination.path("latitude").asDouble(), toLng = destination.path("longitude").asDouble();
        Cities.City city = backend.cities.of(request, fromLat, fromLng);
        if (city == null || !city.contains(fromLat, fromLng)) throw fault("ServiceInactiveError", "Your pickup is outside the service area.");
        if (!city.contains(toLat, toLng)) {
            throw fault("ServiceInactiveError", "Your dropoff is outside the service area.").with("destinationOutside", true);
        }
        double km = Places.meters(fromLat, fromLng, toLat, toLng) / 1000;
        if (km < 0.1) throw fault("APIError", "Pickup and dropoff are too close to each other.");
        JsonNode pickupTime = request.get("firstOpeningTimeSlotsTs");
        if (pickupTime != null && !pickupTime.isNull()) backend.prescheduling.requireOpening(fromLat, fromLng, pickupTime.asLong());
        int passengers = Math.max(1, request.path("passengers").asInt(1));
        long shared = sharedPriceCents(km, passengers);
        int eta = 3 + (int) Math.round(km / 2);
        ArrayNode list = RiderBackend.JSON.createArrayNode();
        list.add(proposal(rider, origin, destination, shared, eta + 2, "VIA"));
        list.add(proposal(rider, origin, destination, Math.round(shared * 1.8), eta, "SHARED_TAXI"));
        return RiderBackend.object().set("proposals", list);
    }

    /** The shared ride's price (cents) of a trip of km for the passengers. */
    static long sharedPriceCents(double km, int passengers) {
        return Math.round((250 + 120 * km) * passengers);
    }

    private ObjectNode proposal(Riders.Rider rider, JsonNode origin, JsonNode destination, long price, int eta,
                                String supplier) {
        Proposal p = new Proposal(ids.incrementAndGet(), rider.id, origin, destination, price, eta, supplier);
        proposals.put(p.id, p);
        ObjectNode proposal = RiderBackend.object().put("proposalId", p.id).put("priceCents", price).put("currency", "USD")
                .put("pickupEtaMinutes", eta).put("timeToExpiry", 120.0);
        ObjectNode ride = RiderBackend.object().put("rideSupplier", supplier);
        ride.set("proposal", proposal);
        return ride;
    }

    Proposal ownProposal(JsonNode request, Riders.Rider rider) throws RiderBackend.Fault {
        Proposal proposal = proposals.get(request.path("proposalId").asLong());
        if (proposal == null || proposal.riderId != rider.id) throw fault("APIError", "This proposal has expired.");
        return proposal;
    }

    private Object accept(JsonNode request) throws RiderBackend.Fault {
        Riders.Rider rider = backend.riders.authenticate(request);
        Proposal proposal = ownProposal(request, rider);
        String nonce = Payments.nonce(request.path("paymentMethod"), "Please add a payment method to book a ride.");
        for (Ride ride : rides.values()) {
            if (ride.proposal.riderId == rider.id && !ride.status.equals("CANCELLED") && !ride.status.equals("COMPLETED")) {
                throw fault("APIError", "You already have a ride booked.");
            }
        }
        Ride ride = new Ride(ids.incrementAndGet(), proposal);
        ride.paymentNonce = nonce;
        rides.put(ride.id, ride);
        return RiderBackend.object().put("rideId", ride.id);
    }

    /** The ride booked from the request's proposal, else the rider's latest ride. */
    private Ride rideOf(JsonNode request, Riders.Rider rider) {
        long proposalId = request.path("proposalId").asLong(-1);
        Ride found = null;
        for (Ride ride : rides.values()) {
            if (ride.proposal.riderId == rider.id && (proposalId <= 0 || ride.proposal.id == proposalId)
                    && (found == null || ride.id > found.id)) {
                found = ride;
            }
        }
        return found;
    }

    private Object heartBeat(JsonNode request) throws RiderBackend.Fault {
        Riders.Rider rider = backend.riders.authenticate(request);
        Ride ride = rideOf(request, rider);
        ObjectNode reply = RiderBackend.object();
        if (ride == null) return reply;
        if (ride.status.equals("SEARCHING_FOR_DRIVER") && ++ride.heartBeats > searchingHeartBeats) ride.status = "ACCEPTED";
        ObjectNode details = RiderBackend.object().put("rideId", ride.id).put("rideStatus", ride.status);
        details.set("pickup", ride.proposal.origin);
        details.set("dropoff", ride.proposal.destination);
        if (ride.status.equals("ACCEPTED")) {
            details.put("driverName", "Driver " + (ride.id % 100)).put("vanLicensePlate", "VAN-" + ride.id)
                    .put("vanDescription", "Grey minivan").put("pickupEtaMinutes", ride.proposal.pickupEtaMinutes);
            details.set("vanLocation", ride.proposal.origin);
        }
        JsonNode announcement = this.announcement;
        String announcementId = announcement == null ? null : announcement.path("announcementId").asText();
        if (ride.status.equals("SEARCHING_FOR_DRIVER") && announcementId != null && !announcementId.equals(ride.announced)) {
            ride.announced = announcementId;
            details.put("status", "DELAYED_ASSIGNMENT");
            reply.set("announcement", announcement);
        }
        reply.set("currentRideDetails", details);
        return reply.put("rideSupplier", ride.proposal.supplier);
    }

    private Object cancelProposal(JsonNode request) throws RiderBackend.Fault {
        Riders.Rider rider = backend.riders.authenticate(request);
        Proposal proposal = ownProposal(request, rider);
        for (Ride ride : rides.values()) {
            if (ride.proposal == proposal) ride.status = "CANCELLED";
        }
        return RiderBackend.object().put("proposalId", proposal.id);
    }

    private Object cancelRide(JsonNode request) throws RiderBackend.Fault {
        Riders.Rider rider = backend.riders.authenticate(request);
        Ride ride = rides.get(request.path("rideId").asLong());
        if (ride == null || ride.proposal.riderId != rider.id) throw fault("APIError", "No such ride.");
        ride.status = "CANCELLED";
        return RiderBackend.object().put("rideId", ride.id);
    }
}
