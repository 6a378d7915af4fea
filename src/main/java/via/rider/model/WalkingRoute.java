package via.rider.model;

import java.util.List;

import via.rider.frontend.entity.location.LatLng;

/** A walking route: the points to follow, its length in meters and its walking time in seconds. */
public class WalkingRoute {
    private List<LatLng> points;
    private int distanceMeters;
    private int durationSeconds;

    public List<LatLng> getPoints() {
        return points;
    }

    public int getDistanceMeters() {
        return distanceMeters;
    }

    public int getDurationSeconds() {
        return durationSeconds;
    }
}
