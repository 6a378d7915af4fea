package via.rider.model;

import java.util.List;

import via.rider.frontend.entity.location.LatLng;

/** The service areas to outline on the map, each a closed ring of points. */
public class PolygonUIModel {
    private final List<List<LatLng>> polygons;

    public PolygonUIModel(List<List<LatLng>> polygons) {
        this.polygons = polygons;
    }

    public List<List<LatLng>> getPolygons() {
        return polygons;
    }
}
