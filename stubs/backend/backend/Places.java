// Stand-in for Google's geocoding and roads web APIs and for the rider backend's walking directions, answered
// from a small table of places: reverse geocoding gives the nearest place, forward geocoding the places whose
// name or address holds the text; snapping and walking routes follow plain rules over the points.
package backend;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.concurrent.CopyOnWriteArrayList;

public class Places {
    /** Places farther than this from a point are not its address. */
    static final double REVERSE_RADIUS_M = 2000;
    /** Streets run every this many degrees of latitude and of longitude. */
    static final double STREET_GRID_DEG = 0.001;
    static final double WALKING_SPEED_MPS = 1.4;

    public static class Place {
        public final String id, name, address;
        public final double lat, lng;

        public Place(String id, String name, String address, double lat, double lng) {
            this.id = id;
            this.name = name;
            this.address = address;
            this.lat = lat;
            this.lng = lng;
        }
    }

    public final List<Place> places = new CopyOnWriteArrayList<>(List.of(
            new Place("p-penn", "Penn Station", "7th Ave & W 32nd St, New York, NY 10001", 40.7506, -73.9935),
            new Place("p-grand", "Grand Central Terminal", "89 E 42nd St, New York, NY 10017", 40.7527, -73.9772),
            new Place("p-bryant", "Bryant Park", "42nd St & 6th Ave, New York, NY 10018", 40.7536, -73.9832),
            new Place("p-union", "Union Square", "E 14th St & Broadway, New York, NY 10003", 40.7359, -73.9911),
            new Place("p-wtc", "World Trade Center", "285 Fulton St, New York, NY 10007", 40.7127, -74.0134),
            new Place("p-city-hall", "City Hall Park", "Broadway & Chambers St, New York, NY 10007", 40.7128, -74.0060),
            new Place("p-moma", "Museum of Modern Art", "11 W 53rd St, New York, NY 10019", 40.7614, -73.9776),
            new Place("p-central", "Central Park Zoo", "E 64th St & 5th Ave, New York, NY 10065", 40.7678, -73.9718)));
    private final Riders riders;

    Places(Riders riders) {
        this.riders = riders;
    }

    void register(RiderBackend backend) {
        backend.on("maps/api/geocode/json", this::geocode);
        backend.on("v1/snapToRoads", this::snapToRoads);
        backend.on("directions/walking", this::walkingDirections);
    }

    /**
     * Unlike Google's Geocoding API, which can return several results for a reverse lookup, this
     * stub answers only from its eight table places: a reverse lookup gives at most one result,
     * the nearest place within 2 km. A forward lookup gives every place whose name and address
     * together contain the text, ignoring case.
     */
    private Object geocode(JsonNode request) {
        String latlng = RiderBackend.text(request, "latlng"), address = RiderBackend.text(request, "address");
        String placeId = RiderBackend.text(request, "place_id");
        if (RiderBackend.text(request, "key") == null || RiderBackend.text(request, "key").isEmpty()) return answer("REQUEST_DENIED", List.of());
        List<Place> found = new ArrayList<>();
        if (latlng != null) {
            double[] point = point(latlng);
            nearest(point[0], point[1]).ifPresent(found::add);
        } else if (address != null) {
            String text = address.trim().toLowerCase(Locale.ROOT);
            for (Place p : places) {
                if (!text.isEmpty() && (p.name + " " + p.address).toLowerCase(Locale.ROOT).contains(text)) found.add(p);
            }
        } else if (placeId != null) {
            places.stream().filter(p -> p.id.equals(placeId)).forEach(found::add);
        } else {
            return answer("INVALID_REQUEST", found);
        }
        return answer(found.isEmpty() ? "ZERO_RESULTS" : "OK", found);
    }

    /** The place nearest the point, when it is near enough to be its address. */
    private Optional<Place> nearest(double lat, double lng) {
        return places.stream().min(Comparator.comparingDouble(p -> meters(lat, lng, p.lat, p.lng)))
                .filter(p -> meters(lat, lng, p.lat, p.lng) <= REVERSE_RADIUS_M);
    }

    /** The point's address, as reverse geocoding answers it; the point itself where no place is near. */
    String addressAt(double lat, double lng) {
        return nearest(lat, lng).map(p -> p.address).orElse(String.format("%.4f, %.4f", lat, lng));
    }

    private static ObjectNode answer(String status, List<Place> found) {
        ObjectNode reply = RiderBackend.object().put("status", status);
        ArrayNode results = reply.putArray("results");
        for (Place p : found) {
            ObjectNode result = results.addObject().put("place_id", p.id).put("name", p.name).put("formatted_address", p.address);
            result.putObject("geometry").putObject("location").put("lat", p.lat).put("lng", p.lng);
        }
        return reply;
    }

    /** Moves the point onto the nearer of its two nearest streets (grid lines). */
    private Object snapToRoads(JsonNode request) throws RiderBackend.Fault {
        if (RiderBackend.text(request, "key") == null) throw new RiderBackend.Fault("APIError", "The API key is missing.");
        // Google's Roads API takes a path of many points joined by "|" and snaps them onto real
        // road geometry. This stub reads a single "lat,lng" pair and moves only that point onto a
        // 0.001-degree grid line.
        double[] point = point(RiderBackend.text(request, "path"));
        double lat = point[0], lng = point[1];
        double latStreet = Math.round(lat / STREET_GRID_DEG) * STREET_GRID_DEG, lngStreet = Math.round(lng / STREET_GRID_DEG) * STREET_GRID_DEG;
        if (Math.abs(lat - latStreet) < Math.abs(lng - lngStreet)) lat = latStreet; else lng = lngStreet;
        ObjectNode reply = RiderBackend.object();
        ObjectNode snapped = reply.putArray("snappedPoints").addObject().put("originalIndex", 0);
        snapped.putObject("location").put("latitude", lat).put("longitude", lng);
        return reply;
    }

    /** Walks north or south first, then east or west: origin, the corner, destination. */
    private Object walkingDirections(JsonNode request) throws RiderBackend.Fault {
        riders.authenticate(request);
        JsonNode origin = request.path("origin"), destination = request.path("destination");
        double[][] route = {{origin.path("lat").asDouble(), origin.path("lng").asDouble()},
                {destination.path("lat").asDouble(), origin.path("lng").asDouble()},
                {destination.path("lat").asDouble(), destination.path("lng").asDouble()}};
        ObjectNode reply = RiderBackend.object();
        ArrayNode points = reply.putArray("points");
        double distance = 0;
        for (int i = 0; i < route.length; i++) {
            points.addObject().put("latitude", route[i][0]).put("longitude", route[i][1]);
            if (i > 0) distance += meters(route[i - 1][0], route[i - 1][1], route[i][0], route[i][1]);
        }
        return reply.put("distanceMeters", Math.round(distance)).put("durationSeconds", Math.round(distance / WALKING_SPEED_MPS));
    }

    private static double[] point(String text) {
        String[] parts = text.split(",");
        return new double[]{Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim())};
    }

    static double meters(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}
