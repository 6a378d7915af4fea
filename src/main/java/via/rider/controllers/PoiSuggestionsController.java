/*
 * Observes the repository's list of points of interest for as long as the given lifecycle owner
 * lives. Each change replaces the stored list, with null becoming an empty list, and goes to the
 * listener. getPoiAt and toFavorite work on those entries: the first finds the entry whose radius
 * covers a point, the second turns an entry into a SerializableFavorite.
 */
package via.rider.controllers;

import android.content.Context;
import android.location.Location;

import androidx.lifecycle.LifecycleOwner;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

import via.rider.model.SerializableFavorite;
import via.rider.repository.PoiRepository;
import via.rider.repository.entities.PoiEntity;

/** The points of interest offered as suggestions, followed while the screen lives. */
public class PoiSuggestionsController {
    /**
     * Replaced as a whole on each change and never modified in place; starts empty until the first
     * delivery.
     */
    private List<PoiEntity> pois = new ArrayList<>();
    private OnPoisChangedListener listener;

    public interface OnPoisChangedListener {
        void onPoisChanged(List<PoiEntity> pois);
    }

    public PoiSuggestionsController(Context context, PoiRepository repository, LifecycleOwner owner) {
        // LiveData delivers only while the owner is active and drops this observer when the owner
        // is destroyed.
        repository.getPois().observe(owner, changed -> {
            // null becomes an empty list, so getPoiAt and getPois never meet null.
            pois = changed != null ? changed : new ArrayList<>();
            if (listener != null) listener.onPoisChanged(pois);
        });
    }

    /**
     * A listener set after a delivery does not get the current list; it hears only later changes,
     * and can read getPois() meanwhile.
     */
    public void setOnPoisChangedListener(OnPoisChangedListener listener) {
        this.listener = listener;
    }

    public List<PoiEntity> getPois() {
        return pois;
    }

    public SerializableFavorite toFavorite(PoiEntity poi) {
        // The name is used both as the favourite's name and as its last argument, with 0 in
        // between.
        return new SerializableFavorite(poi.getLatitude(), poi.getLongitude(), poi.getName(), 0, poi.getName());
    }

    /** The point of interest whose area holds the point; null for none. */
    public PoiEntity getPoiAt(LatLng point) {
        // distanceBetween writes the distance in metres into meters[0], so one array is reused for
        // every entry.
        float[] meters = new float[1];
        for (PoiEntity poi : pois) {
            Location.distanceBetween(point.latitude, point.longitude, poi.getLatitude(), poi.getLongitude(), meters);
            // The check is inclusive and follows list order: with radius 100, a point exactly 100
            // m away matches, and the first of two overlapping areas wins.
            if (meters[0] <= poi.getRadius()) return poi;
        }
        return null;
    }
}
