// Stand-in for the rider backend server: ride history, support actions and the share configuration.
package backend;

import static backend.Riders.fault;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * The riders' past rides (the rides booked through the app once they ended, and rides added here), from
 * which their history is computed (a charge per ride, split between the
 * payment method and ride credit, and a refund per fare review that support granted); the support
 * actions offered for a ride or in general, which disappear once run; and the referral messages and
 * follow-us pages.
 */
public class Support {
    public static class PastRide {
        public final long id;
        final long riderId;
        public long pickupMillis;
        public int passengers = 1, costCents, creditCents, refundedCents;
        public String origin, destination, driverName, driverPhone, subService;
        /** "completed", "cancelled" or "no_show". */
        public String status = "completed";
        public String paymentMethod = "CREDIT_CARD", cardDigits = "4242";
        final Set<String> executed = ConcurrentHashMap.newKeySet();

        PastRide(long id, long riderId) {
            this.id = id;
            this.riderId = riderId;
        }
    }

    private final RiderBackend backend;
    private final Riders riders;
    private final AtomicLong ids = new AtomicLong(7000);
    public final Map<Long, PastRide> rides = new ConcurrentHashMap<>();
    private final Map<Long, Set<String>> executedGeneral = new ConcurrentHashMap<>();
    public String supportEmail = "support@rider.example", helpUrl = "https://help.rider.example/";
    public final List<String> shareChannels = new ArrayList<>(List.of("Facebook", "Twitter", "Whatsapp", "SMS", "Email", "Native"));
    /** Follow-us pages: type, url and page id (null for the url alone). */
    public final List<String[]> followUs = new ArrayList<>();

    Support(RiderBackend backend) {
        this.backend = backend;
        riders = backend.riders;
    }

    void register(RiderBackend backend) {
        backend.on("rides/history", this::history);
        backend.on("support/actions", this::actions);
        backend.on("support/actions/details", this::details);
        backend.on("support/actions/execute", this::execute);
        backend.on("share/configurations", this::shareConfigurations);
    }

    public PastRide addRide(Riders.Rider rider, long pickupMillis, String origin, String destination, int costCents) {
        PastRide ride = new PastRide(ids.incrementAndGet(), rider.id);
        ride.pickupMillis = pickupMillis;
        ride.origin = origin;
        ride.destination = destination;
        ride.costCents = costCents;
        rides.put(ride.id, ride);
        return ride;
    }

    /** Keeps the rider's booked rides that ended (completed, or cancelled without a fee) from when they are first seen. */
    private void recordEndedRides(Riders.Rider rider) {
        for (Rides.Ride booked : backend.rides.rides.values()) {
            boolean ended = booked.status.equals("COMPLETED") || booked.status.equals("CANCELLED");
            if (booked.proposal.riderId == rider.id && ended && !rides.containsKey(booked.id)) {
                PastRide ride = new PastRide(booked.id, rider.id);
                ride.pickupMillis = System.currentTimeMillis();
                ride.origin = place(booked.proposal.origin);
                ride.destination = place(booked.proposal.destination);
                ride.status = booked.status.toLowerCase(Locale.ROOT);
                ride.costCents = booked.status.equals("COMPLETED") ? (int) booked.proposal.priceCents : 0;
                ride.driverName = "Driver " + (booked.id % 100);
                rides.put(ride.id, ride);
            }
        }
    }

    private static String place(JsonNode location) {
        return String.format(Locale.US, "%.5f, %.5f", location.path("latitude").asDouble(), location.path("longitude").asDouble());
    }

    private static String money(int cents) {
        return String.format(Locale.US, "%s$%.2f", cents < 0 ? "-" : "", Math.abs(cents) / 100.0);
    }

    private Object history(JsonNode request) throws RiderBackend.Fault {
        Riders.Rider rider = riders.authenticate(request);
        recordEndedRides(rider);
        ArrayNode events = RiderBackend.JSON.createArrayNode();
        rides.values().stream().filter(r -> r.riderId == rider.id).sorted(Comparator.comparingLong(r -> -r.pickupMillis)).forEach(ride -> {
            if (ride.refundedCents > 0) {
                event(events, ride, "REFUND", ride.pickupMillis + 1, ride.refundedCents, 0).put("postRide", true);
            }
            String type = ride.status.equals("cancelled") ? "RIDE_CANCEL" : ride.status.equals("no_show") ? "RIDE_NO_SHOW" : "RIDE";
            event(events, ride, type, ride.pickupMillis, -(ride.costCents - ride.creditCents), -ride.creditCents);
        });
        ObjectNode reply = RiderBackend.object();
        reply.set("paymentEvents", events);
        return reply;
    }

    private ObjectNode event(ArrayNode events, PastRide ride, String type, long ts, int directCents, int creditCents) {
        ObjectNode event = events.addObject().put("paymentEventType", type).put("eventTs", ts)
                .put("amountStr", money(directCents + creditCents)).put("subService", ride.subService)
                .put("paymentMethodType", ride.paymentMethod).put("cardFourDigits", ride.cardDigits);
        if (directCents != 0) {
            event.put("directAmount", directCents / 100.0).put("directAmountStr", money(directCents));
        }
        if (creditCents != 0) {
            event.put("creditAmount", creditCents / 100.0).put("creditAmountStr", money(creditCents));
        }
        ObjectNode details = event.putObject("rideHistoryDetails").put("rideId", ride.id).put("pickupTs", ride.pickupMillis)
                .put("passengersCount", ride.passengers).put("driverName", ride.driverName).put("rideCostStr", money(ride.costCents));
        details.putArray("originAddress").add(ride.origin);
        details.putArray("destinationAddress").add(ride.destination);
        return event;
    }

    private PastRide ride(JsonNode request, Riders.Rider rider) throws RiderBackend.Fault {
        JsonNode id = request.get("rideId");
        if (id == null || id.isNull()) {
            return null;
        }
        PastRide ride = rides.get(id.asLong());
        if (ride == null || ride.riderId != rider.id) {
            throw fault("APIError", "This ride was not found.");
        }
        return ride;
    }

    /** The actions that apply now: for a ride, by what it was; in general, those the rider has not run. */
    private List<String> actionIds(Riders.Rider rider, PastRide ride) {
        List<String> ids = new ArrayList<>();
        if (ride == null) {
            if (!executedGeneral.computeIfAbsent(rider.id, id -> ConcurrentHashMap.newKeySet()).contains("receipts")) {
                ids.add("receipts");
            }
            ids.add("help_centre");
            ids.add("app_feedback");
            return ids;
        }
        if (ride.status.equals("completed") && ride.driverPhone != null) {
            ids.add("lost_item");
        }
        if (ride.costCents > ride.refundedCents && !ride.executed.contains("fare_review")) {
            ids.add("fare_review");
        }
        ids.add("ride_feedback");
        return ids;
    }

    // id -> title, screen title, big icon, kind, header, button
    private static final Map<String, String[]> ACTIONS = Map.of(
            "receipts", new String[]{"Email me my receipts", "Receipts", "FEEDBACK", "ActionDetailsServer",
                    "We'll email the receipts of all your rides", "Send receipts"},
            "help_centre", new String[]{"Browse help articles", "Help centre", "FEEDBACK", "ActionDetailsWeb",
                    "Answers to common questions", "Open help centre"},
            "app_feedback", new String[]{"Send us feedback", "Feedback", "FEEDBACK", "ActionDetailsEmail",
                    "Tell us how we can improve", "Write to us"},
            "lost_item", new String[]{"I lost an item", "Lost item", "LOST_ITEM", "ActionDetailsCall",
                    "Call your driver about a lost item", "Call driver"},
            "fare_review", new String[]{"Review my fare", "Fare review", "FARE", "ActionDetailsServer",
                    "We'll review the fare of this ride", "Request review"},
            "ride_feedback", new String[]{"Something else about this ride", "Ride feedback", "ACCIDENT", "ActionDetailsEmail",
                    "Write to us about this ride", "Write to us"});

    private Object actions(JsonNode request) throws RiderBackend.Fault {
        Riders.Rider rider = riders.authenticate(request);
        ObjectNode reply = RiderBackend.object();
        ArrayNode actions = reply.putArray("actions");
        for (String id : actionIds(rider, ride(request, rider))) {
            String[] action = ACTIONS.get(id);
            actions.addObject().put("actionId", id).putObject("actionInfo").put("title", action[0])
                    .putObject("actionParameters").put("actionViewTitle", action[1]).put("supportActionBigIcon", action[2]);
        }
        return reply;
    }

    private String[] applicable(JsonNode request, Riders.Rider rider, PastRide ride) throws RiderBackend.Fault {
        String id = RiderBackend.text(request, request.has("actionId") ? "actionId" : "issueType");
        if (!actionIds(rider, ride).contains(id)) {
            throw fault("APIError", "This request is no longer available.");
        }
        return ACTIONS.get(id);
    }

    private Object details(JsonNode request) throws RiderBackend.Fault {
        Riders.Rider rider = riders.authenticate(request);
        PastRide ride = ride(request, rider);
        String[] action = applicable(request, rider, ride);
        ObjectNode reply = RiderBackend.object().put("header", action[4]).put("actionButtonTitle", action[5])
                .put("subHeader", ride == null ? "We usually answer within a day." : "About your ride on the date below.")
                .put("goToRideHistoryLinkText", "See your rides");
        ObjectNode execute = reply.putObject("executeAction").put("actionDetailsType", action[3]);
        execute.putObject("executeActionParameters").put("supportEmail", supportEmail).put("url", helpUrl)
                .put("driverPhoneNumber", ride == null ? null : ride.driverPhone);
        if (ride != null) {
            ObjectNode summary = reply.putObject("rideSummary").put("rideId", ride.id).put("amountChargedStr", money(ride.costCents))
                    .put("origin", ride.origin).put("destination", ride.destination);
            summary.putObject("rideOccurrenceDescription").put("timestamp", ride.pickupMillis);
        }
        return reply;
    }

    /** Runs a server action: a fare review refunds the ride's card part; receipts go out once. */
    private Object execute(JsonNode request) throws RiderBackend.Fault {
        Riders.Rider rider = riders.authenticate(request);
        PastRide ride = ride(request, rider);
        String[] action = applicable(request, rider, ride);
        if (!action[3].equals("ActionDetailsServer")) {
            throw fault("APIError", "This request is not handled by the server.");
        }
        ObjectNode reply = RiderBackend.object().put("supportActionResponseIcon", "SUCCESS");
        if (ride != null) {
            ride.executed.add("fare_review");
            ride.refundedCents = ride.costCents - ride.creditCents;
            reply.put("title", "Fare refunded").put("body", money(ride.refundedCents) + " is on its way back to your card.")
                    .put("confirmationText", "We refunded this ride");
        } else {
            executedGeneral.get(rider.id).add("receipts");
            reply.put("title", "Receipts sent").put("body", "We emailed the receipts of your rides to " + rider.email + ".")
                    .put("confirmationText", "Receipts sent");
        }
        reply.putArray("buttons").addObject().put("text", "Done");
        return reply;
    }

    private Object shareConfigurations(JsonNode request) throws RiderBackend.Fault {
        Riders.Rider rider = riders.authenticate(request);
        String code = (rider.firstName == null ? "RIDER" : rider.firstName.toUpperCase(Locale.ROOT)) + rider.id;
        String url = "https://ride.example.com/invite?code=" + code + "&city=" + request.path("cityId").asLong();
        String message = "Get a free ride with my code " + code + ": " + url;
        ObjectNode reply = RiderBackend.object();
        ArrayNode contents = reply.putArray("shareContents");
        for (String channel : shareChannels) {
            contents.addObject().put("type", channel).put("shareMessage", message).put("shareUrl", url)
                    .put("facebookWithPromoCode", url).put("emailSubject", "A free ride for you").put("emailBody", message);
        }
        ArrayNode follow = reply.putArray("followUsOptions");
        for (String[] page : followUs) {
            follow.addObject().put("type", page[0]).put("url", page[1]).put("pageId", page[2]);
        }
        return reply;
    }
}
