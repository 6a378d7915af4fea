package via.rider.frontend.entity.servicearea;

import java.util.List;

import via.rider.frontend.entity.location.LatLng;

/** An area the service covers: the corners of its polygon, in order. */
public class ServiceArea {
    private List<LatLng> polygon;

    public ServiceArea() {
    }

    public ServiceArea(List<LatLng> polygon) {
        this.polygon = polygon;
    }

    public List<LatLng> getPolygon() {
        return polygon;
    }

    /** Whether the point lies inside the polygon (even-odd rule on latitude and longitude). */
    public boolean contains(double latitude, double longitude) {
        boolean inside = false;
        for (int i = 0, j = polygon.size() - 1; i < polygon.size(); j = i++) {
            LatLng a = polygon.get(i), b = polygon.get(j);
            if ((a.getLatitude() > latitude) != (b.getLatitude() > latitude)
                    && longitude < (b.getLongitude() - a.getLongitude()) * (latitude - a.getLatitude()) / (b.getLatitude() - a.getLatitude()) + a.getLongitude()) {
                inside = !inside;
            }
        }
        return inside;
    }
}
