/*
 * Holds a position and its time. The three-argument constructor sets all three fields; the empty
 * one leaves lat, lng and timestamp at 0.
 */
package via.rider.frontend.entity.location;

import java.io.Serializable;

/** A position and the time (epoch millis) it was taken at. */
public class LocationPoint implements Serializable {
    private double lat;
    private double lng;
    private long timestamp;

    public LocationPoint() {
    }

    public LocationPoint(double lat, double lng, long timestamp) {
        this.lat = lat;
        this.lng = lng;
        this.timestamp = timestamp;
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
