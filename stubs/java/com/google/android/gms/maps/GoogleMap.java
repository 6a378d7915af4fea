// Stand-in for Google Play services maps (com.google.android.gms.maps.GoogleMap): no renderer; the map keeps
// its camera as state. Camera changes apply at once and report move-started, idle and then the
// caller's callback, on the calling (main) thread.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.MapStyleOptions;

import org.json.JSONArray;
import org.json.JSONException;

public class GoogleMap {
    private CameraPosition camera = new CameraPosition.Builder().zoom(2).build();
    private final UiSettings uiSettings = new UiSettings();
    private OnCameraMoveStartedListener moveStartedListener;
    private OnCameraIdleListener idleListener;
    private OnMapLoadedCallback loadedCallback;
    private boolean loaded;

    GoogleMap() {
    }

    public interface OnCameraMoveStartedListener {
        int REASON_GESTURE = 1;
        int REASON_DEVELOPER_ANIMATION = 3;

        void onCameraMoveStarted(int reason);
    }

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public void moveCamera(CameraUpdate update) {
        move(update, null);
    }

    public void animateCamera(CameraUpdate update) {
        move(update, null);
    }

    public void animateCamera(CameraUpdate update, CancelableCallback callback) {
        move(update, callback);
    }

    public void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
        move(update, callback);
    }

    private void move(CameraUpdate update, CancelableCallback callback) {
        if (moveStartedListener != null) {
            moveStartedListener.onCameraMoveStarted(OnCameraMoveStartedListener.REASON_DEVELOPER_ANIMATION);
        }
        camera = update.apply(camera);
        if (idleListener != null) idleListener.onCameraIdle();
        if (callback != null) callback.onFinish();
    }

    /**
     * Padding is ignored here; the real map shifts its camera centre and newLatLngBounds fits by
     * it.
     */
    public void setPadding(int left, int top, int right, int bottom) {
    }

    public void setOnCameraMoveStartedListener(OnCameraMoveStartedListener listener) {
        moveStartedListener = listener;
    }

    public void setOnCameraIdleListener(OnCameraIdleListener listener) {
        idleListener = listener;
    }

    /** Called at once when the map has already loaded. */
    public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
        loadedCallback = callback;
        if (loaded && callback != null) callback.onMapLoaded();
    }

    void onLoaded() {
        loaded = true;
        if (loadedCallback != null) loadedCallback.onMapLoaded();
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    /** False, and the style is kept, when the JSON is not an array of style rules. */
    public boolean setMapStyle(MapStyleOptions options) {
        try {
            if (options != null) new JSONArray(options.json);
            return true;
        } catch (JSONException e) {
            return false;
        }
    }

    /**
     * Activates the source at once and drops each location it reports, whereas the real map
     * activates it only while the my-location layer is on.
     */
    public void setLocationSource(LocationSource source) {
        if (source != null) source.activate(location -> {
        });
    }

    /**
     * Does nothing; the real call throws SecurityException without location permission.
     */
    public void setMyLocationEnabled(boolean enabled) {
    }

    public Marker addMarker(MarkerOptions options) {
        return new Marker();
    }
}
