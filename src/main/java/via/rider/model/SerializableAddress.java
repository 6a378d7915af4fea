package via.rider.model;

import java.io.Serializable;

import via.rider.frontend.entity.location.LatLng;

/** A place the rider has used or may use: its position, its address text (desc) and an optional name. */
public class SerializableAddress implements Serializable {
    private double latitude;
    private double longitude;
    private String desc;
    private String name;

    public SerializableAddress() {
    }

    public SerializableAddress(double latitude, double longitude, String desc, String name) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.desc = desc;
        this.name = name;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getDesc() {
        return desc;
    }

    public String getName() {
        return name;
    }

    public LatLng getLatLng() {
        return new LatLng(latitude, longitude);
    }
}
