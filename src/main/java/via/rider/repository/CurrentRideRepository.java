package via.rider.repository;

import android.content.Context;
import android.content.SharedPreferences;

import via.rider.ViaRiderApplication;
import via.rider.infra.utils.Optional;

/** The id of the rider's current ride, kept in SharedPreferences; empty when not in a ride. */
public class CurrentRideRepository {
    private static final String KEY_RIDE_ID = "ride_id";

    private SharedPreferences preferences() {
        return ViaRiderApplication.getInstance().getSharedPreferences("current_ride", Context.MODE_PRIVATE);
    }

    public Optional<Long> getRideId() {
        SharedPreferences preferences = preferences();
        return preferences.contains(KEY_RIDE_ID) ? Optional.of(preferences.getLong(KEY_RIDE_ID, 0)) : Optional.empty();
    }

    /** Keeps the ride's id; null forgets it. */
    public void save(Long rideId) {
        SharedPreferences.Editor editor = preferences().edit();
        (rideId == null ? editor.remove(KEY_RIDE_ID) : editor.putLong(KEY_RIDE_ID, rideId)).apply();
    }
}
