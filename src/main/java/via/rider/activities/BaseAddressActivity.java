package via.rider.activities;

import android.os.Bundle;
import android.view.View;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;

import bubble.dan.R;
import via.rider.account.cache.AccountCacheHolder;
import via.rider.components.InRideLocationButton;
import via.rider.controllers.googlemap.MapBoundsController;
import via.rider.controllers.googlemap.MapController;
import via.rider.frontend.entity.location.LocationInfo;
import via.rider.frontend.entity.location.LocationPoint;
import via.rider.frontend.response.ServiceAreaResponse;
import via.rider.infra.utils.ConnectivityUtils;
import via.rider.interfaces.AddressSearchView;
import via.rider.interfaces.CameraMoveListener;
import via.rider.model.AddressType;
import via.rider.repository.AddressHistoryRepository;
import via.rider.repository.FavoritesAddressRepository;
import via.rider.util.DialogUtils;

/**
 * Base for screens that pick an address on a map: the map (from getMapId's view), its camera and the
 * service areas, the address of the camera's position while the search view takes location updates,
 * and the rider's favorites and address history.
 */
public abstract class BaseAddressActivity extends BaseActivity {
    private static final String EXTRA_LAT = "via.rider.activities.MapActivity.EXTRA_CURRENT_LOCATION_LAT";
    private static final String EXTRA_LNG = "via.rider.activities.MapActivity.EXTRA_CURRENT_LOCATION_LNG";
    private static final int START_ZOOM = 17;

    protected FavoritesAddressRepository favoritesAddressRepository;
    protected AddressHistoryRepository historyRepository;
    private MapView mapView;
    private MapController mapController;
    private MapBoundsController mapBoundsController;

    private final CameraMoveListener cameraListener = new CameraMoveListener() {
        @Override
        public void onCameraMoveStarted(int reason) {
            onCameraChangeStarted();
        }

        @Override
        public void onCameraMoveFinished() {
            onCameraChangeFinished();
            refreshSearchState();
        }

        @Override
        public void onCameraMoveCanceled() {
            onCameraMoveFinished();
        }
    };

    public abstract int getMapId();

    public abstract AddressSearchView getSearchView();

    public abstract AddressType getAddressType();

    public abstract InRideLocationButton getInRideLocationButton();

    /** Shows the address of the map position. */
    protected abstract void setAddressByLocation(LatLng location);

    public abstract void updateServiceArea(ServiceAreaResponse serviceArea);

    /** Installs the screen's own camera listener, once the map is ready. */
    public abstract void removeMapListeners();

    public abstract void onLocationUnavailable();

    public abstract void onLocationTextChanged(String address);

    /** The address the rider has chosen; null for none. */
    protected abstract String getSelectedAddress();

    protected void onCameraChangeStarted() {
    }

    protected void onCameraChangeFinished() {
    }

    /** Called once the service areas are on the map. */
    protected void onServiceAreaLoaded() {
    }

    protected void setControlsEnabled(boolean enabled) {
        if (getInRideLocationButton() != null) getInRideLocationButton().setEnabled(enabled);
    }

    protected int getEnterAnimation() {
        return 0;
    }

    protected int getExitAnimation() {
        return 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        favoritesAddressRepository = AccountCacheHolder.getInstance().getFavoritesRepository();
        historyRepository = new AddressHistoryRepository(this);
        mapView = findViewById(getMapId());
        mapView.onCreate(savedInstanceState);
        mapView.getMapAsync(this::onMapReady);
    }

    /** Sets up the map with the known service areas, then shows the start position. */
    public void onMapReady(GoogleMap googleMap) {
        mapController = new MapController(googleMap, cameraListener);
        mapBoundsController = new MapBoundsController(mapController);
        ServiceAreaResponse serviceArea = AccountCacheHolder.getInstance().getServiceAreaRepository().getServiceAreasResponse();
        if (serviceArea != null) updateServiceArea(serviceArea);
        removeMapListeners();
        setupMap();
        if (serviceArea != null) onServiceAreaLoaded();
    }

    /** Moves the camera to the position the screen was opened with, else to the device's position. */
    public void setupMap() {
        double lat = getIntent().getDoubleExtra(EXTRA_LAT, 0);
        double lng = getIntent().getDoubleExtra(EXTRA_LNG, 0);
        if (lat == 0 && lng == 0) {
            LocationPoint here = currentLocation();
            lat = here.getLat();
            lng = here.getLng();
        }
        if (lat == 0 && lng == 0) {
            onLocationUnavailable();
        } else {
            moveCamera(new LatLng(lat, lng), null, false, START_ZOOM, null);
        }
    }

    /** Enables the controls where the service runs, and shows the camera position's address when asked to. */
    protected void refreshSearchState() {
        if (mapController == null) return;
        setControlsEnabled(isServiceAvailable());
        if (getSearchView().isLocationUpdatesEnabled(getAddressType())) {
            setAddressByLocation(mapController.getCameraTarget());
        }
    }

    protected void moveCamera(LatLng target, Integer durationMs, boolean animate, int zoom, Runnable onDone) {
        if (mapController == null) return;
        mapController.moveCamera(CameraUpdateFactory.newLatLngZoom(target, zoom), durationMs, animate, onDone == null ? null
                : new GoogleMap.CancelableCallback() {
            @Override
            public void onFinish() {
                onDone.run();
            }

            @Override
            public void onCancel() {
                onDone.run();
            }
        });
    }

    public MapController getMapController() {
        return mapController;
    }

    public MapBoundsController getMapBoundsController() {
        return mapBoundsController;
    }

    /** Whether the service runs at the camera's position. */
    protected boolean isServiceAvailable() {
        return mapController != null && mapController.isInServiceArea(mapController.getCameraTarget());
    }

    public LocationInfo getLocationInfo() {
        return getCurrentCity();
    }

    /** The bottom sheet holds the screen's main button. */
    protected void setBottomSheetVisible(boolean visible) {
        View sheet = findViewById(R.id.bottom_sheet);
        if (sheet != null) sheet.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    protected void setNavigationIcon(int iconRes) {
        if (toolbar != null) toolbar.setNavigationIcon(iconRes);
    }

    /** Offline, asks again (when asked to) until the connection is back; then refreshes the map's state. */
    protected void handleConnectionRetry(boolean askAgain) {
        if (ConnectivityUtils.isConnected(this)) {
            refreshSearchState();
        } else if (askAgain) {
            DialogUtils.showNoConnectionDialog(this, (dialog, which) -> handleConnectionRetry(true));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        mapView.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        mapView.onDestroy();
        super.onDestroy();
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(getEnterAnimation(), getExitAnimation());
    }

    /** A ride of the rider's, as the map screen lists them for address suggestions. */
    public static class RideRecord {
    }
}
