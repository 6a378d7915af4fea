package via.rider.refactoring.components;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.lifecycle.LiveData;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

import via.rider.markers.MarkersViewState;
import via.rider.model.PolygonUIModel;
import via.rider.viewmodel.MarkersViewModel;
import via.smvvm.dimensions.DimensionModel;
import via.smvvm.dimensions.DimensionType;

/**
 * The map of the map screen: it passes the screen's lifecycle to the map, keeps the map clear of the
 * panels that cover it, shows the trip's markers and the service areas, and reports camera moves.
 */
public class CustomMapView extends FrameLayout {
    /** Hears the camera: when it starts moving, and where it rests. */
    public interface CameraListener {
        void onCameraMoveStarted();

        void onCameraIdle(LatLng target);
    }

    /** Hears the zoom level when the camera rests. */
    public interface ZoomListener {
        void onZoomChanged(float zoom);
    }

    private final MapView mapView;
    private final List<CameraListener> cameraListeners = new ArrayList<>();
    private final List<Marker> markers = new ArrayList<>();
    private GoogleMap googleMap;
    private ZoomListener zoomListener;
    private LiveData<MarkersViewModel> bookingMarkersViewModel;

    public CustomMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mapView = new MapView(context);
        addView(mapView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void create(Bundle savedInstanceState) {
        mapView.onCreate(savedInstanceState);
    }

    public void start() {
        mapView.onStart();
    }

    public void resume() {
        mapView.onResume();
    }

    public void pause() {
        mapView.onPause();
    }

    public void stop() {
        mapView.onStop();
    }

    public void destroy() {
        mapView.onDestroy();
    }

    public void lowMemory() {
        mapView.onLowMemory();
    }

    public void saveInstanceState(Bundle outState) {
        mapView.onSaveInstanceState(outState);
    }

    public void loadMap(OnMapReadyCallback callback) {
        mapView.getMapAsync(callback);
    }

    public void setGoogleMap(GoogleMap map) {
        googleMap = map;
        map.setOnCameraMoveStartedListener(reason -> {
            for (CameraListener listener : new ArrayList<>(cameraListeners)) listener.onCameraMoveStarted();
        });
        map.setOnCameraIdleListener(this::onCameraAnimationDone);
    }

    public GoogleMap getGoogleMap() {
        return googleMap;
    }

    public void addCameraListener(CameraListener listener) {
        cameraListeners.add(listener);
    }

    public void setZoomListener(ZoomListener listener) {
        zoomListener = listener;
    }

    /** The camera came to rest (after the rider's move or the screen's own): the listeners hear where. */
    public void onCameraAnimationDone() {
        if (googleMap == null) return;
        if (zoomListener != null) zoomListener.onZoomChanged(googleMap.getCameraPosition().zoom);
        for (CameraListener listener : new ArrayList<>(cameraListeners)) listener.onCameraIdle(googleMap.getCameraPosition().target);
    }

    /** The map's padding follows the covered edges; false when there is no map yet. */
    public boolean applyDimensions(DimensionModel[] dimensions) {
        if (googleMap == null) return false;
        int top = 0, bottom = 0;
        for (DimensionModel dimension : dimensions) {
            if (dimension.getType() == DimensionType.TOP) top = dimension.getSize();
            if (dimension.getType() == DimensionType.BOTTOM) bottom = dimension.getSize();
        }
        googleMap.setPadding(0, top, 0, bottom);
        return true;
    }

    public void setMyLocationDotVisibility(boolean visible) {
        if (googleMap != null) googleMap.setMyLocationEnabled(visible);
    }

    public void setMarkersViewState(MarkersViewState state) {
        for (Marker marker : markers) marker.remove();
        markers.clear();
        if (googleMap == null || state == null) return;
        for (via.rider.frontend.entity.location.LatLng point : new via.rider.frontend.entity.location.LatLng[]{
                state.getOrigin(), state.getDestination(), state.getVan()}) {
            if (point != null) {
                markers.add(googleMap.addMarker(new MarkerOptions().position(point.getGoogleStyleLatLng())));
            }
        }
    }

    /** The service areas to outline: this map draws no shapes. */
    public void setPolygonUIModel(PolygonUIModel model) {
    }

    public void setBookingMarkersViewModel(LiveData<MarkersViewModel> viewModel) {
        bookingMarkersViewModel = viewModel;
    }

    public LiveData<MarkersViewModel> getBookingMarkersViewModel() {
        return bookingMarkersViewModel;
    }
}
