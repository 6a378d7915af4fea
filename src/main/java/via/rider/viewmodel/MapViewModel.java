/*
 * Derives the plan-trip sheet from the current state. While the state is an IdleState, its
 * payload's core data fills the pickup and dropoff rows and the passenger count, and a
 * SetDestinationState means the dropoff is the point being set. Outside planning, the text getters
 * give null and the count gives one. Row taps, passenger changes and the map's resting camera
 * target go back as state-machine events, while drawer toggles go out as view actions.
 */
package via.rider.viewmodel;

import android.view.View;

import androidx.lifecycle.MutableLiveData;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

import bubble.dan.R;
import via.rider.ViaRiderApplication;
import via.rider.frontend.entity.location.LatLng;
import via.rider.model.SerializableSuggestion;
import via.rider.refactoring.components.CustomMapView;
import via.rider.statemachine.AnimatedVisibility;
import via.rider.statemachine.events.activity.ClickActivityBackButtonEvent;
import via.rider.statemachine.events.idle.ChangePassengersEvent;
import via.rider.statemachine.events.idle.ClickSetDropoffEvent;
import via.rider.statemachine.events.idle.ClickSetPickupEvent;
import via.rider.statemachine.events.idle.SelectAddressFieldEvent;
import via.rider.statemachine.events.map.MapCameraIdleEvent;
import via.rider.statemachine.payload.CorePayload;
import via.rider.statemachine.payload.IdleStatePayload;
import via.rider.statemachine.states.idle.IdleState;
import via.rider.statemachine.states.idle.SetDestinationState;

/**
 * The plan-trip sheet: the pickup and dropoff rows (the one being set is highlighted), and the map's
 * resting centre as the point being set.
 */
public class MapViewModel extends RiderViewModel {
    /**
     * Upper bound for onPassengersChanged; counts above it are not dispatched.
     */
    static final int MAX_PASSENGERS = 6;
    private MutableLiveData<BottomViewModel> bottomViewModel;

    public void setMapView(CustomMapView mapView) {
        mapView.addCameraListener(new CustomMapView.CameraListener() {
            @Override
            public void onCameraMoveStarted() {
            }

            @Override
            public void onCameraIdle(com.google.android.gms.maps.model.LatLng target) {
                // Only while planning does a resting camera become the point being set; its Google
                // LatLng is copied into the app's LatLng type.
                if (isPlanning()) dispatch(MapCameraIdleEvent.class, new LatLng(target.latitude, target.longitude));
            }
        });
    }

    public void setBottomViewModel(MutableLiveData<BottomViewModel> bottomViewModel) {
        this.bottomViewModel = bottomViewModel;
        // Bindings re-read the holder once the host supplies it.
        notifyChange();
    }

    public MutableLiveData<BottomViewModel> getBottomViewModel() {
        return bottomViewModel;
    }

    public boolean isPlanning() {
        return getState() instanceof IdleState;
    }

    private CorePayload core() {
        // The cast relies on every IdleState carrying an IdleStatePayload; outside planning,
        // callers get null and must check for it.
        return isPlanning() ? ((IdleStatePayload) getState().getPayload()).getCorePayload() : null;
    }

    public AnimatedVisibility getAnimatedVisibility() {
        return new AnimatedVisibility(isPlanning(), true);
    }

    /** The address, else the point's coordinates. */
    public static String text(String address, LatLng point) {
        if (address != null) return address;
        // Locale.US keeps a dot as the decimal separator; e.g. no address and point 40.7128,
        // -74.006 gives "40.71280, -74.00600", and both null gives null.
        return point == null ? null : String.format(Locale.US, "%.5f, %.5f", point.getLatitude(), point.getLongitude());
    }

    private static int visibleIf(boolean visible) {
        return visible ? View.VISIBLE : View.GONE;
    }

    public String getTitle() {
        return getString(isDropoffSelected() ? R.string.plan_trip_title_dropoff : R.string.plan_trip_title_pickup);
    }

    public String getSubtitle() {
        int passengers = getPassengers();
        // The plural form follows the count, e.g. 1 and 3 pick different forms in English.
        return ViaRiderApplication.getInstance().getResources().getQuantityString(R.plurals.plan_trip_passengers, passengers, passengers);
    }

    public String getOriginText() {
        return core() == null ? null : text(core().getOriginAddress(), core().getOriginLatLng());
    }

    public String getDestinationText() {
        return core() == null ? null : text(core().getDestinationAddress(), core().getDestinationLatLng());
    }

    public String getOriginDescription() {
        return getString(R.string.plan_trip_pickup);
    }

    public String getDestinationDescription() {
        return getString(R.string.plan_trip_dropoff);
    }

    public int getOriginDescriptionVisibility() {
        return View.VISIBLE;
    }

    public int getDestinationDescriptionVisibility() {
        return View.VISIBLE;
    }

    public int getOriginInputVisibility() {
        return View.VISIBLE;
    }

    public int getDestinationInputVisibility() {
        // The dropoff row appears once the dropoff is being set and stays while a destination
        // exists.
        return visibleIf(isDropoffSelected() || getDestinationText() != null);
    }

    /** The rows show the points the map sets; they are not typed into. */
    public boolean isOriginInputEnabled() {
        return false;
    }

    public boolean isDestinationInputEnabled() {
        return false;
    }

    public int getClearOriginVisibility() {
        // The pickup row can be cleared only while the dropoff is being set.
        return visibleIf(isDropoffSelected());
    }

    public int getClearDestinationVisibility() {
        // While the pickup is being set, an existing destination can be cleared.
        return visibleIf(!isDropoffSelected() && getDestinationText() != null);
    }

    public List<SerializableSuggestion> getSuggestions() {
        return Collections.emptyList();
    }

    public int getStateIcon() {
        return isDropoffSelected() ? R.drawable.ic_dropoff : R.drawable.ic_pickup;
    }

    public int getTopActionVisibility() {
        return visibleIf(isDropoffSelected());
    }

    public String getAddressNote() {
        return null;
    }

    public boolean isPickupClickable() {
        return isPlanning();
    }

    public boolean isDropoffClickable() {
        // The short-circuit matters: core() is non-null only because isPlanning() passed, and the
        // dropoff needs a pickup first.
        return isPlanning() && core().getOriginLatLng() != null;
    }

    public boolean isPickupHighlighted() {
        return isPlanning() && !isDropoffSelected();
    }

    public boolean isDropoffHighlighted() {
        return isDropoffSelected();
    }

    public boolean isDropoffSelected() {
        return getState() instanceof SetDestinationState;
    }

    public int getPassengers() {
        // One passenger outside planning, so the subtitle still has a count.
        return core() == null ? 1 : core().getPassengers();
    }

    /** Between one passenger and the van's seats. */
    public void onPassengersChanged(int passengers) {
        // Out-of-range counts, e.g. 0 or 7, are dropped without an event.
        if (passengers >= 1 && passengers <= MAX_PASSENGERS) dispatch(ChangePassengersEvent.class, passengers);
    }

    public void onTopActionClick(View view) {
        // The top action, shown only while the dropoff is being set, acts as back.
        dispatch(ClickActivityBackButtonEvent.class, null);
    }

    public void onHeaderIconClick(View view) {
        // The drawer is toggled by the view, not through the state machine.
        sendViewAction("activity_toggle_drawer_action", null);
    }

    public void onClearOriginClick(View view) {
        // Clearing the pickup sends the same event as tapping it: true selects the pickup field,
        // false the dropoff.
        dispatch(SelectAddressFieldEvent.class, true);
    }

    public void onClearDestinationClick(View view) {
        dispatch(SelectAddressFieldEvent.class, false);
    }

    public void onPickupClick(View view) {
        dispatch(SelectAddressFieldEvent.class, true);
    }

    public void onDropoffClick(View view) {
        dispatch(SelectAddressFieldEvent.class, false);
    }

    /** The highlighted row confirms the point it shows. */
    public void onSelectedLocationClick(View view) {
        // While the dropoff is being set this sends ClickSetDropoffEvent; otherwise it sends
        // ClickSetPickupEvent, the event BottomViewModel's confirm button also sends.
        dispatch(isDropoffSelected() ? ClickSetDropoffEvent.class : ClickSetPickupEvent.class, null);
    }

    /** "Set on map": the sheet collapses so the rider can move the map. */
    public void onActionRowClick(View view) {
        sendViewAction("expand_address_view_action", false);
    }

    /** The rows are not typed into (their inputs are disabled): their text changes only with the point, so nothing is searched. */
    public void onOriginTextChanged(CharSequence text, int start, int before, int count) {
    }

    public void onDestinationTextChanged(CharSequence text, int start, int before, int count) {
    }
}
