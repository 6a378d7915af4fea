package via.rider.frontend.response;

import java.util.List;

import via.rider.frontend.entity.location.LatLng;

/** The answer of the roads web API: the points snapped onto the nearest road. */
public class GoogleSnapToRoadResponse {
    private List<SnappedPoint> snappedPoints;

    public static class SnappedPoint {
        private LatLng location;

        public LatLng getLocation() {
            return location;
        }
    }

    public List<SnappedPoint> getSnappedPoints() {
        return snappedPoints;
    }

    @Override
    public String toString() {
        return "GoogleSnapToRoadResponse{" + (snappedPoints == null ? 0 : snappedPoints.size()) + " points}";
    }
}
