/*
 * Maps the geocoding JSON with Jackson. Two snake_case keys are renamed by @JsonProperty, and the
 * nested geometry.location object is read through two private classes that only Result's
 * getLocation uses.
 */
package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import via.rider.frontend.entity.google.Status;
import via.rider.frontend.entity.location.LatLng;
import via.rider.model.AddressEntity;

/** The answer of the geocoding web API: a status and the matching places, best first. */
public class GoogleGeocodeResponse {
    private Status status;
    private List<Result> results;

    public static class Result {
        @JsonProperty("formatted_address")
        private String formattedAddress;
        @JsonProperty("place_id")
        private String placeId;
        private String name;
        private Geometry geometry;

        public String getFormattedAddress() {
            return formattedAddress;
        }

        public String getPlaceId() {
            return placeId;
        }

        public String getName() {
            return name;
        }

        /**
         * Builds a new LatLng from geometry.location on each call and needs both geometry and its
         * location to be present. For example, lat 40.7 and lng -74.0 give a point at those
         * values.
         */
        public LatLng getLocation() {
            return new LatLng(geometry.location.lat, geometry.location.lng);
        }
    }

    private static class Geometry {
        private Point location;
    }

    private static class Point {
        private double lat;
        private double lng;
    }

    public Status getStatus() {
        return status;
    }

    public List<Result> getResults() {
        return results;
    }

    /** The best match's address; null when there is none. */
    public AddressEntity getAddressEntity() {
        // Only results.get(0) is used; for example, a first result whose formatted address is "1
        // Main St" yields an AddressEntity built from that text.
        return results == null || results.isEmpty() ? null : new AddressEntity(results.get(0).getFormattedAddress());
    }
}
