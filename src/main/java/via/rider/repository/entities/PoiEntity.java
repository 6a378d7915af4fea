package via.rider.repository.entities;

/** A point of interest (a station, an airport...): its name, center and the radius (meters) it covers. */
public class PoiEntity {
    private String name;
    private double latitude;
    private double longitude;
    private double radius;

    public PoiEntity() {
    }

    public PoiEntity(String name, double latitude, double longitude, double radius) {
        this.name = name;
        this.latitude = latitude;
        this.longitude = longitude;
        this.radius = radius;
    }

    public String getName() {
        return name;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public double getRadius() {
        return radius;
    }
}
