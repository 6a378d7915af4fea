// Stand-in for the rider backend server: prescheduled rides, their series and the bookable timeslots.
package backend;

import static backend.Riders.fault;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Series of prescheduled rides per rider (one time, daily or weekly), and the timeslots open for booking:
 * every 15 minutes within the service hours of the next week, from a lead time after now that grows with
 * the pickup's distance from the centre of its city's area ({@link Cities}). A pickup outside every area has
 * no timeslots. A series keeps the addresses of its pickup and dropoff and the price of its proposal.
 */
public class Prescheduling {
    public static final int SLOT_SEC = 15 * 60;
    private static final long DAY_SEC = 24 * 3600;

    public static class Series {
        public final long id;
        final long riderId;
        public final String type;
        public double originLat, originLng, destinationLat, destinationLng;
        public int passengers = 1;
        String method = "departure";
        String originAddress, destinationAddress;
        long priceCents;

        Series(long id, long riderId, String type) {
            this.id = id;
            this.riderId = riderId;
            this.type = type;
        }
    }

    public static class Ride {
        public final long id;
        public final long seriesId;
        public long openingSec;

        Ride(long id, long seriesId, long openingSec) {
            this.id = id;
            this.seriesId = seriesId;
            this.openingSec = openingSec;
        }
    }

    private final RiderBackend backend;
    private final Riders riders;
    private final AtomicLong ids = new AtomicLong(500);
    public final Map<Long, Series> series = new ConcurrentHashMap<>();
    public final Map<Long, Ride> rides = new ConcurrentHashMap<>();
    /** The service hours, and the booking and cancelling rules. */
    public int firstHour = 6, lastHour = 22, leadMinutes = 30, daysAhead = 7, cancelCutoffMinutes = 10;
    public boolean disableEditing;

    Prescheduling(RiderBackend backend) {
        this.backend = backend;
        this.riders = backend.riders;
    }

    void register(RiderBackend backend) {
        backend.on("prescheduled/timeslots", this::timeslots);
        backend.on("prescheduled/ride/book", this::bookRides);
        backend.on("prescheduled/rides", this::rideList);
        backend.on("prescheduled/ride/edit", this::edit);
        backend.on("prescheduled/ride/cancel", this::cancel);
    }

    /**
     * Books a series for the rider from the first city's centre, at the price of the trip's shared proposal: count
     * rides from the first opening (seconds), a day or a week apart.
     */
    public Series book(Riders.Rider rider, String type, long firstOpeningSec, int count) {
        Cities.City city = backend.cities.cities.get(0);
        double km = Places.meters(city.lat, city.lng, city.lat + 0.05, city.lng + 0.03) / 1000;
        return book(rider, type, city.lat, city.lng, city.lat + 0.05, city.lng + 0.03, Rides.sharedPriceCents(km, 1),
                firstOpeningSec, firstOpeningSec + (count - 1) * step(type));
    }

    /** A series of the trip at the price: rides from the first opening to the last one (seconds), a day or a week apart. */
    private Series book(Riders.Rider rider, String type, double originLat, double originLng, double destinationLat, double destinationLng,
                        long priceCents, long firstOpeningSec, long lastOpeningSec) {
        Series s = new Series(ids.incrementAndGet(), rider.id, type);
        s.originLat = originLat;
        s.originLng = originLng;
        s.destinationLat = destinationLat;
        s.destinationLng = destinationLng;
        s.originAddress = backend.places.addressAt(originLat, originLng);
        s.destinationAddress = backend.places.addressAt(destinationLat, destinationLng);
        s.priceCents = priceCents;
        series.put(s.id, s);
        for (long opening = firstOpeningSec; opening <= lastOpeningSec; opening += step(type)) {
            long id = ids.incrementAndGet();
            rides.put(id, new Ride(id, s.id, opening));
        }
        return s;
    }

    private static long step(String type) {
        return "W".equals(type) ? 7 * DAY_SEC : DAY_SEC;
    }

    /**
     * Books the trip of the request for its first pickup timeslot, which must be on offer, repeated a day or a
     * week apart until the end (none for a one-time ride), at the price of the rider's proposal it names; paid with
     * the payment flow's nonce.
     */
    private Object bookRides(JsonNode request) throws RiderBackend.Fault {
        Riders.Rider rider = riders.authenticate(request);
        Payments.nonce(request.path("paymentMethod"), "Please add a payment method to book a ride.");
        Rides.Proposal proposal = backend.rides.ownProposal(request, rider);
        JsonNode origin = request.path("origin"), destination = request.path("destination");
        long first = request.path("firstOpeningTimeSlotsTs").asLong();
        requireOpening(origin.path("latitude").asDouble(), origin.path("longitude").asDouble(), first);
        String type = request.path("recurringSeriesType").asText("OT");
        long last = "OT".equals(type) ? first : request.path("recurringEndTs").asLong(first);
        Series s = book(rider, type, origin.path("latitude").asDouble(), origin.path("longitude").asDouble(),
                destination.path("latitude").asDouble(), destination.path("longitude").asDouble(), proposal.priceCents, first, last);
        s.passengers = Math.max(1, request.path("passengers").asInt(1));
        s.method = "arrival".equals(RiderBackend.text(request, "timeslotMethod")) ? "arrival" : "departure";
        ObjectNode reply = RiderBackend.object().put("confirmationType", "RESERVED");
        reply.set("prescheduledRecurringSeriesRides", rideList(request).get("prescheduledRecurringSeriesRides"));
        reply.set("prescheduledRecurringSeries", seriesJson(s));
        return reply;
    }

    private static int hourOf(long sec) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(sec * 1000);
        return c.get(Calendar.HOUR_OF_DAY);
    }

    /** The bookable openings (seconds) from a pickup point: empty outside every city's area. */
    public List<Long> openings(double lat, double lng) {
        List<Long> result = new ArrayList<>();
        Cities.City city = backend.cities.at(lat, lng);
        if (city == null) return result;
        double distance = Places.meters(city.lat, city.lng, lat, lng) / 1000;
        long now = System.currentTimeMillis() / 1000;
        long from = now + leadMinutes * 60L + Math.round(distance) * 60;
        for (long t = (from + SLOT_SEC - 1) / SLOT_SEC * SLOT_SEC; t < now + daysAhead * DAY_SEC; t += SLOT_SEC) {
            int hour = hourOf(t);
            if (hour >= firstHour && hour < lastHour) result.add(t);
        }
        return result;
    }

    /** Refuses a pickup time (seconds) not on offer from the pickup point. */
    void requireOpening(double lat, double lng, long sec) throws RiderBackend.Fault {
        if (!openings(lat, lng).contains(sec)) throw fault("PrescheduledRideTimeslotError", "This pickup time is no longer available.");
    }

    private Object timeslots(JsonNode request) throws RiderBackend.Fault {
        riders.authenticate(request);
        JsonNode origin = request.path("origin");
        // Asked for anywhere (no pickup) in no named city: the first city's.
        Cities.City city = !origin.has("latitude") && !request.hasNonNull("cityId") ? backend.cities.cities.get(0)
                : backend.cities.of(request, origin.path("latitude").asDouble(), origin.path("longitude").asDouble());
        if (city == null) throw fault("PrescheduledRideTimeslotError", "Scheduled rides aren't available in this city yet.");
        double lat = origin.has("latitude") ? origin.get("latitude").asDouble() : city.lat;
        double lng = origin.has("longitude") ? origin.get("longitude").asDouble() : city.lng;
        if (!city.contains(lat, lng)) {
            throw fault("PrescheduledRideTimeslotError", "Rides can't be scheduled from this pickup point.");
        }
        List<Long> openings = openings(lat, lng);
        boolean arrival = "arrival".equals(RiderBackend.text(request, "timeslotMethod"));
        ObjectNode reply = RiderBackend.object();
        reply.set("timeslotOpeningTs", RiderBackend.JSON.valueToTree(openings));
        reply.put("timeslotDurationSec", SLOT_SEC).put("timeslotFormatType", "START_TIME").put("allowEmptyEndDateTimestamp", false);
        ArrayNode types = reply.putArray("seriesTypes");
        types.addObject().put("type", "OT").put("title", "One time");
        types.addObject().put("type", "D").put("title", "Every day");
        types.addObject().put("type", "W").put("title", "Every week");
        reply.set("operatingDays", RiderBackend.JSON.valueToTree(List.of(1, 2, 3, 4, 5, 6, 7)));
        ArrayNode bookingTypes = reply.putArray("bookingTypes");
        int hour = hourOf(System.currentTimeMillis() / 1000);
        if (hour >= firstHour && hour < lastHour) bookingTypes.add("now");
        if (!openings.isEmpty()) bookingTypes.add("schedule");
        reply.put("prescheduledSelectorCallToAction", arrival ? "When do you need to arrive?" : "When should we pick you up?");
        reply.put("prescheduledSelectorHeader", "Book up to " + daysAhead + " days ahead");
        return reply;
    }

    private Ride ownRide(Riders.Rider rider, long rideId) throws RiderBackend.Fault {
        Ride ride = rides.get(rideId);
        if (ride == null || series.get(ride.seriesId).riderId != rider.id) {
            throw fault("PrescheduledRideStatusError", "This ride was already cancelled.");
        }
        return ride;
    }

    private List<Ride> upcoming(Series s, long fromSec) {
        List<Ride> list = new ArrayList<>();
        for (Ride ride : rides.values()) {
            if (ride.seriesId == s.id && ride.openingSec + SLOT_SEC > fromSec) list.add(ride);
        }
        list.sort((a, b) -> Long.compare(a.openingSec, b.openingSec));
        return list;
    }

    private static ObjectNode place(double lat, double lng, String address) {
        ObjectNode node = RiderBackend.object();
        node.putObject("latLng").put("latitude", lat).put("longitude", lng);
        return node.put("geocodedAddress", address).put("shortDescription", address);
    }

    private ObjectNode seriesJson(Series s) {
        ObjectNode node = RiderBackend.object().put("id", s.id).put("ridesNumber", upcoming(s, System.currentTimeMillis() / 1000).size());
        node.putObject("prescheduledRecurringSeriesDetails").put("passengers", s.passengers).put("singleRide", "OT".equals(s.type))
                .<ObjectNode>set("origin", place(s.originLat, s.originLng, s.originAddress))
                .set("destination", place(s.destinationLat, s.destinationLng, s.destinationAddress));
        return node;
    }

    /** Status "confirmed" within a day of pickup, "scheduled" before. */
    private static String status(Ride ride) {
        return ride.openingSec - System.currentTimeMillis() / 1000 < DAY_SEC ? "confirmed" : "scheduled";
    }

    private ObjectNode rideJson(Ride ride) {
        Series s = series.get(ride.seriesId);
        double km = Places.meters(s.originLat, s.originLng, s.destinationLat, s.destinationLng) / 1000;
        long travelSec = Math.max(5, Math.round(km / 30 * 60)) * 60;
        long closing = ride.openingSec + SLOT_SEC;
        ObjectNode node = RiderBackend.object().put("id", ride.id).put("seriesId", s.id);
        ObjectNode details = node.putObject("prescheduledRecurringSeriesRideDetails").put("firstOpeningTimeSlotsTs", ride.openingSec)
                .put("closingTimeSlotsTs", closing).put("timeslotMethod", s.method)
                .put("rideCost", String.format("$%.2f", s.priceCents / 100.0)).put("displayStatus", status(ride));
        ArrayNode times = details.putArray("displayTime");
        times.addObject().put("prefix", "Pickup").put("openingTimeSlotsTs", ride.openingSec).put("closingTimeSlotsTs", closing);
        times.addObject().put("prefix", "Drop-off").put("openingTimeSlotsTs", ride.openingSec + travelSec).put("closingTimeSlotsTs", closing + travelSec);
        details.putObject("pickup").set("location", place(s.originLat, s.originLng, s.originAddress));
        details.putObject("dropoff").set("location", place(s.destinationLat, s.destinationLng, s.destinationAddress));
        return node;
    }

    private ObjectNode rideList(JsonNode request) throws RiderBackend.Fault {
        Riders.Rider rider = riders.authenticate(request);
        long now = System.currentTimeMillis() / 1000;
        ObjectNode reply = RiderBackend.object().put("disableEditRideButton", disableEditing);
        ArrayNode rideArray = reply.putArray("prescheduledRecurringSeriesRides");
        ArrayNode seriesArray = reply.putArray("prescheduledRecurringSeries");
        Set<String> statuses = new LinkedHashSet<>();
        for (Series s : series.values()) {
            if (s.riderId != rider.id) continue;
            List<Ride> list = upcoming(s, now);
            if (list.isEmpty()) continue;
            seriesArray.add(seriesJson(s));
            for (Ride ride : list) {
                rideArray.add(rideJson(ride));
                statuses.add(status(ride));
            }
        }
        ArrayNode statusArray = reply.putArray("displayStatusInfoList");
        for (String status : statuses) {
            boolean confirmed = status.equals("confirmed");
            statusArray.addObject().put("type", status).put("text", confirmed ? "Confirmed" : "Scheduled")
                    .put("color", confirmed ? "#2E7D32" : "#1565C0");
        }
        if (rideArray.size() > 0) reply.put("pricingMessage", "The price of each ride is charged when the ride ends.");
        return reply;
    }

    private Object edit(JsonNode request) throws RiderBackend.Fault {
        Riders.Rider rider = riders.authenticate(request);
        JsonNode edited = request.path("ride");
        Ride ride = ownRide(rider, edited.path("id").asLong());
        Series s = series.get(ride.seriesId);
        long opening = edited.path("prescheduledRecurringSeriesRideDetails").path("firstOpeningTimeSlotsTs").asLong();
        requireOpening(s.originLat, s.originLng, opening);
        boolean all = request.path("editAll").asBoolean();
        long delta = opening - ride.openingSec;
        List<Ride> changed = all ? upcoming(s, ride.openingSec) : List.of(ride);
        ObjectNode reply = RiderBackend.object().put("confirmationType", "RESERVED")
                .put("title", all ? "Your rides were updated" : "Your ride was updated")
                .put("message", changed.size() == 1 ? "The new pickup time is booked." : "The new pickup time is booked for " + changed.size() + " rides.");
        for (Ride r : changed) r.openingSec += delta;
        reply.set("prescheduledRecurringSeriesRides", rideList(request).get("prescheduledRecurringSeriesRides"));
        reply.set("prescheduledRecurringSeries", seriesJson(s));
        return reply;
    }

    private Object cancel(JsonNode request) throws RiderBackend.Fault {
        Riders.Rider rider = riders.authenticate(request);
        Ride ride = ownRide(rider, request.path("rideId").asLong());
        if (ride.openingSec - System.currentTimeMillis() / 1000 < cancelCutoffMinutes * 60L) {
            throw fault("PrescheduledRideStatusError", "It's too late to cancel this ride: the driver is on the way.");
        }
        Series s = series.get(ride.seriesId);
        for (Ride r : request.path("cancelAll").asBoolean() ? upcoming(s, ride.openingSec) : List.of(ride)) {
            rides.remove(r.id);
        }
        if (upcoming(s, 0).isEmpty()) series.remove(s.id);
        return RiderBackend.object().put("cancelled", true);
    }
}
