package via.rider.frontend.entity.location;

import java.io.Serializable;

/** A place on a ride: its point, its geocoded address and a short description of it. */
public class LocationData implements Serializable {
    private LatLng latLng;
    private String geocodedAddress;
    private String shortDescription;

    public LatLng getLatLng() {
        return latLng;
    }

    public String getGeocodedAddress() {
        return geocodedAddress;
    }

    public String getShortDescription() {
        return shortDescription;
    }
}
