// Stand-in for the rider backend server: the cities (service areas) the service runs in.
package backend;

import static backend.Riders.fault;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.Comparator;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.CopyOnWriteArrayList;

/** Each city is a circle around its centre; a location is in the first city whose circle holds it. */
public class Cities {
    public static class City {
        public final long id;
        public final String name;
        final double lat;
        final double lng;
        final double radiusKm;

        public City(long id, String name, double lat, double lng, double radiusKm) {
            this.id = id;
            this.name = name;
            this.lat = lat;
            this.lng = lng;
            this.radiusKm = radiusKm;
        }

        boolean contains(double otherLat, double otherLng) {
            return Places.meters(lat, lng, otherLat, otherLng) / 1000 <= radiusKm;
        }
    }

    public final List<City> cities = new CopyOnWriteArrayList<>(List.of(new City(1, "New York", 40.7128, -74.0060, 60)));

    /** The city the request names, else the one at the point; null when there is none. */
    City of(JsonNode request, double lat, double lng) {
        long id = request.path("cityId").asLong(-1);
        return request.hasNonNull("cityId") ? cities.stream().filter(c -> c.id == id).findFirst().orElse(null) : at(lat, lng);
    }

    /** The first city whose area holds the point; null when there is none. */
    City at(double lat, double lng) {
        return cities.stream().filter(c -> c.contains(lat, lng)).findFirst().orElse(null);
    }

    void register(RiderBackend backend) {
        backend.on("city/at_location", this::atLocation);
        backend.on("city/service_areas", this::serviceAreas);
    }

    private Object atLocation(JsonNode request) throws RiderBackend.Fault {
        JsonNode location = request.path("location");
        if (!location.has("latitude")) {
            throw fault("APIError", "The location is unknown.");
        }
        double lat = location.path("latitude").asDouble(), lng = location.path("longitude").asDouble();
        // A point in no area gets the city whose area is nearest; its proposals refuse a pickup outside the area.
        City city = Optional.ofNullable(at(lat, lng)).orElseGet(() -> cities.stream()
                .min(Comparator.comparingDouble(c -> Places.meters(c.lat, c.lng, lat, lng) / 1000 - c.radiusKm)).orElse(null));
        if (city == null) throw fault("ServiceInactiveError", "The service does not run here yet.");
        return RiderBackend.object().put("cityId", city.id).put("cityName", city.name);
    }

    /** The city's area as a polygon: 16 points on its circle. */
    private Object serviceAreas(JsonNode request) throws RiderBackend.Fault {
        long cityId = request.path("cityId").asLong();
        City city = cities.stream().filter(c -> c.id == cityId).findFirst()
                .orElseThrow(() -> fault("ServiceInactiveError", "The service does not run here yet."));
        ObjectNode reply = RiderBackend.object();
        ArrayNode polygon = reply.putArray("serviceAreas").addObject().putArray("polygon");
        for (int i = 0; i < 16; i++) {
            double angle = 2 * Math.PI * i / 16;
            polygon.addObject()
                    .put("latitude", city.lat + Math.toDegrees(city.radiusKm / 6371 * Math.cos(angle)))
                    .put("longitude", city.lng + Math.toDegrees(city.radiusKm / 6371 * Math.sin(angle) / Math.cos(Math.toRadians(city.lat))));
        }
        return reply;
    }
}
