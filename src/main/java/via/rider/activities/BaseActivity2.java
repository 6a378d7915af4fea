package via.rider.activities;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.content.Intent;
import android.content.IntentSender;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;

import java.util.LinkedList;
import java.util.Queue;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import bubble.dan.R;
import via.rider.analytics.enums.AccessFromScreenEnum;
import via.rider.components.DialogComponent;
import via.rider.frontend.error.AuthError;
import via.rider.frontend.entity.auth.WhoAmI;
import via.rider.frontend.entity.clientinfo.ClientInfo;
import via.rider.frontend.entity.location.LocationInfo;
import via.rider.infra.frontend.error.APIError;
import via.rider.managers.SessionManager;
import via.rider.model.viewModel.ForceUpdateViewModel;
import via.rider.repository.CityRepository;
import via.rider.repository.CredentialsRepository;
import via.rider.repository.CurrentRideRepository;
import via.rider.update.AppUpdateListener;
import via.rider.util.DialogUtils;

/**
 * The base of every screen: content view and toolbar from the subclass's hooks, the credentials,
 * city and client details that requests take, navigation, error dialogs, the queue that shows this
 * screen's dialogs one at a time, and Rx subscriptions ended with the screen.
 */
public abstract class BaseActivity2 extends AppCompatActivity {
    protected final CredentialsRepository sessionManager = SessionManager.getInstance();
    protected Toolbar toolbar;
    private final CompositeDisposable disposables = new CompositeDisposable();
    private final Queue<DialogComponent> dialogQueue = new LinkedList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getLayoutResId() != 0) {
            setContentView(getLayoutResId());
        }
        toolbar = getToolbarId() != 0 ? findViewById(getToolbarId()) : null;
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            if (getNavigationIconRes() != 0) {
                toolbar.setNavigationIcon(getNavigationIconRes());
                toolbar.setNavigationOnClickListener(v -> onBackPressed());
            }
        }
        View toolbarButton = findViewById(R.id.toolbar_button);
        if (toolbarButton != null && this instanceof View.OnClickListener) {
            toolbarButton.setOnClickListener((View.OnClickListener) this);
        }
    }

    @Override
    protected void onDestroy() {
        disposables.clear();
        super.onDestroy();
    }

    /** The screen's layout, set as the content view; 0 for none. */
    protected int getLayoutResId() {
        return 0;
    }

    /** The id of the screen's Toolbar in its layout; 0 for none. */
    protected int getToolbarId() {
        return 0;
    }

    /** The toolbar's navigation (back) icon, which goes back; 0 for none. */
    protected int getNavigationIconRes() {
        return 0;
    }

    public WhoAmI getWhoAmI() {
        return sessionManager.getCredentials().orElse(null);
    }

    public Long getCityId() {
        LocationInfo city = getCurrentCity();
        return city == null ? null : city.getCityId();
    }

    public LocationInfo getCurrentCity() {
        return new CityRepository(this).getCity();
    }

    public ClientInfo getClientDetails() {
        return new ClientInfo(this);
    }

    public void launchActivity(Intent intent) {
        startActivity(intent);
    }

    public void launchActivityForResult(Intent intent, int requestCode) {
        startActivityForResult(intent, requestCode);
    }

    /** Shows the error: the backend's text for the rider when it has one, else a generic message. */
    public void showErrorDialog(Throwable error, DialogInterface.OnClickListener listener) {
        DialogUtils.showApiErrorDialog(this, error, listener);
    }

    /** An AuthError ends the session; any other error is shown. */
    public void handleApiError(APIError error, AccessFromScreenEnum accessFromScreen) {
        if (error instanceof AuthError) {
            AuthErrorHandler.handleAuthError(this, (AuthError) error);
        } else {
            showErrorDialog(error, null);
        }
    }

    public Queue<DialogComponent> getDialogQueue() {
        return dialogQueue;
    }

    public void addDisposable(Disposable disposable) {
        disposables.add(disposable);
    }

    protected final CurrentRideRepository rideIdStore = new CurrentRideRepository();

    /** True while the screen is resumed (between onResume and onPause). */
    protected boolean isResumed;

    @Override
    protected void onResume() {
        super.onResume();
        isResumed = true;
    }

    @Override
    protected void onPause() {
        isResumed = false;
        super.onPause();
    }

    /** This installation's id, sent with logins. */
    public String getAndroidDeviceId() {
        return getClientDetails().getDeviceId();
    }

    public String getAppVersion() {
        return getClientDetails().getAppVersion();
    }

    /** Starts the screen; with a transition it fades in over this one. */
    public void launchActivity(Intent intent, boolean withTransition) {
        startActivity(intent);
        if (withTransition) {
            overridePendingTransition(R.anim.start_activity_alpha_enter, R.anim.start_activity_alpha_exit);
        }
    }

    /** Reports the error by throwing it, so that the caller's catch clauses pick the handling by its type. */
    public void throwApiError(APIError error, AccessFromScreenEnum accessFromScreen) throws APIError {
        throw error;
    }

    /** The source of the positions the app attaches to the screens it opens. */
    public static String getLocationProvider() {
        return LocationManager.FUSED_PROVIDER;
    }

    /** The device's last known position (GPS, else network) and its time; (0, 0) while it is unknown. */
    public static via.rider.frontend.entity.location.LocationPoint currentLocation() {
        android.location.LocationManager manager = (android.location.LocationManager) via.rider.ViaRiderApplication.getInstance().getSystemService(LOCATION_SERVICE);
        try {
            for (String provider : new String[]{android.location.LocationManager.GPS_PROVIDER, android.location.LocationManager.NETWORK_PROVIDER}) {
                android.location.Location location = manager.getLastKnownLocation(provider);
                if (location != null) return new via.rider.frontend.entity.location.LocationPoint(location.getLatitude(), location.getLongitude(), location.getTime());
            }
        } catch (SecurityException e) {
            // no location permission: the position is unknown
        }
        return new via.rider.frontend.entity.location.LocationPoint(0, 0, System.currentTimeMillis());
    }

    private static Bitmap markerBitmap;
    private static Bitmap blurredScreenshot;

    /** The map's destination marker, drawn by the map screen. */
    public static void storeMarkerBitmap(Bitmap bitmap) {
        markerBitmap = bitmap;
    }

    /** A blurred picture of the screen the rider left (the map under a waiting screen), or null. */
    public static Bitmap getBlurredScreenshot() {
        return blurredScreenshot;
    }

    /** Keeps a blurred picture of the activity's window: drawn small, then scaled back up. */
    public static void storeBlurredScreenshot(Activity activity) {
        View root = activity.getWindow().getDecorView();
        if (root.getWidth() == 0 || root.getHeight() == 0) return;
        Bitmap small = Bitmap.createBitmap(Math.max(1, root.getWidth() / 8), Math.max(1, root.getHeight() / 8), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(small);
        canvas.scale(1 / 8f, 1 / 8f);
        root.draw(canvas);
        blurredScreenshot = Bitmap.createScaledBitmap(small, root.getWidth(), root.getHeight(), true);
    }

    /** The device's last known position for the map; (0, 0) while it is unknown. */
    public com.google.android.gms.maps.model.LatLng getCurrentLatLng() {
        via.rider.frontend.entity.location.LocationPoint point = currentLocation();
        return new com.google.android.gms.maps.model.LatLng(point.getLat(), point.getLng());
    }

    /** The device's position: the last known one, else the first fix within the wait (none after it). */
    public void requestCurrentLocation(via.rider.infra.interfaces.ActionCallback<com.google.android.gms.maps.model.LatLng> callback, long waitMs) {
        via.rider.util.LocationCallbackManager locations = via.rider.util.LocationCallbackManager.getInstance();
        locations.requestLocation((via.rider.util.LocationCallbackManager.LocationListener) last -> {
            if (last != null) {
                callback.call(new com.google.android.gms.maps.model.LatLng(last.getLatitude(), last.getLongitude()));
                return;
            }
            com.google.android.gms.location.LocationCallback[] updates = new com.google.android.gms.location.LocationCallback[1];
            updates[0] = locations.requestLocationUpdates(fix -> {
                locations.removeLocationUpdates(updates[0]);
                callback.call(new com.google.android.gms.maps.model.LatLng(fix.getLatitude(), fix.getLongitude()));
            }, waitMs);
            new android.os.Handler(android.os.Looper.getMainLooper()).postDelayed(() -> locations.removeLocationUpdates(updates[0]), waitMs);
        });
    }

    private static final int APP_UPDATE_REQUEST_CODE = 4312;

    /**
     * The backend no longer takes this app version: the store's immediate update starts at once when it
     * has one (the listener hears neutral), else the rider is asked to update (positive) or not (negative).
     */
    public void showAppUpdateDialog(APIError error, String versionInfo, DialogInterface.OnClickListener listener) {
        ForceUpdateViewModel forceUpdate = new ViewModelProvider(this).get(ForceUpdateViewModel.class);
        AppUpdateManager appUpdateManager = AppUpdateManagerFactory.create(this);
        forceUpdate.checkForUpdate(appUpdateManager, AccessFromScreenEnum.NotAvailable, listener, new AppUpdateListener() {
            @Override
            public void onUpdateAvailable(AppUpdateInfo appUpdateInfo, int updateType) {
                try {
                    appUpdateManager.startUpdateFlowForResult(appUpdateInfo, updateType, BaseActivity2.this, APP_UPDATE_REQUEST_CODE);
                } catch (IntentSender.SendIntentException e) {
                    onUpdateUnavailable();
                }
            }

            @Override
            public void onUpdateUnavailable() {
                DialogUtils.showConfirmationDialog(BaseActivity2.this, getString(bubble.dan.R.string.app_update_title), versionInfo != null ? versionInfo : error.getMessage(),
                        getString(bubble.dan.R.string.app_update_positive), (dialog, which) -> forceUpdate.handlePositiveClick(listener),
                        getString(bubble.dan.R.string.app_update_negative), (dialog, which) -> forceUpdate.handleNegativeClick(listener), false);
            }
        });
    }
}
