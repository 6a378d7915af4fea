/*
 * Converts between this serializable point and the Google Maps LatLng in both directions by
 * copying latitude and longitude.
 */
package via.rider.frontend.entity.location;

import java.io.Serializable;

/** A point on the map as the backend takes it. */
public class LatLng implements Serializable {
    private double latitude;
    private double longitude;

    public LatLng() {
    }

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    /**
     * Reads the argument's fields directly, so a null argument throws NullPointerException.
     */
    public LatLng(com.google.android.gms.maps.model.LatLng latLng) {
        this(latLng.latitude, latLng.longitude);
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /**
     * Builds a new Google object on each call rather than caching one.
     */
    public com.google.android.gms.maps.model.LatLng getGoogleStyleLatLng() {
        return new com.google.android.gms.maps.model.LatLng(latitude, longitude);
    }
}
