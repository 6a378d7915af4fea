/*
 * Lets the rider place a map pin for a saved place and returns it to the calling screen, either as
 * a new favorite or as an edit of the one passed in the launching intent. Intent extras choose the
 * type (0 other, 1 work, 2 home), the action (0 edit, anything else add) and the original
 * favorite. Camera movement drives the pin animation, fades the address card and locks the set
 * button, while the camera position is reverse-geocoded into the address field. Pressing the set
 * button validates the name, resolves the camera target's address asynchronously, then stores the
 * favorite, prunes nearby history entries, logs analytics and finishes with RESULT_OK.
 */
package via.rider.activities;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Location;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.Choreographer;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import bubble.dan.R;

import com.forter.mobile.fortersdk.models.TrackType;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.mparticle.MParticle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import via.rider.RiderConsts;
import via.rider.components.CustomButton;
import via.rider.components.CustomTextView;
import via.rider.components.InRideLocationButton;
import via.rider.components.map.FavoritesAddressView;
import via.rider.account.cache.AccountCacheHolder;
import via.rider.eventbus.event.AddressSelectedEvent;
import via.rider.frontend.entity.location.LocationInfo;
import via.rider.frontend.response.ServiceAreaResponse;
import via.rider.infra.analytics.AnalyticsLogger;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.utils.ActivityUtil;
import via.rider.infra.utils.KeyboardUtils;
import via.rider.interfaces.AddressSearchView;
import via.rider.interfaces.CameraMoveListener;
import via.rider.model.AddressEntity;
import via.rider.model.AddressType;
import via.rider.model.SerializableAddress;
import via.rider.model.SerializableFavorite;
import via.rider.repository.FavoritesAddressRepository;
import via.rider.util.DialogUtils;
import via.rider.util.TrackingUtils;
import via.rider.util.ViewUtils;
import via.rider.util.address.AddressRequest;
import via.rider.util.address.resolver.AddressResolveRequest;
import via.rider.util.address.resolver.AddressResult;

/**
 * Map-based editor for one favorite, built on the shared address-search screen and listening for
 * taps on the card and on the set button.
 */
public class FavoritePickupDropoffActivity extends BaseAddressSearchActivity implements View.OnClickListener {
    private static final ViaLogger logger = ViaLogger.getLogger(FavoritePickupDropoffActivity.class);
    private CustomTextView toolbarTitle;
    private CustomButton setFavoriteButton;
    private ImageView closeSuggestionsButton;
    private FavoritesAddressView favoritesAddressView;
    /**
     * Read from the account feature flags in onCreate, then passed both to the address view setup
     * and to setLegacyPinVisible.
     */
    private Boolean legacyMarkerEnabled = false;

    private ConstraintLayout favoritesPinContainer;
    private ImageView legacyPinView;
    private ImageView pinView;
    private ImageView pinFooterView;

    /**
     * Each animator is kept so the opposite animation can cancel it before starting; otherwise
     * both would write the pin's bottom margin in the same frames.
     */
    private AnimatorSet raiseAnimator;
    private AnimatorSet lowerAnimator;

    /**
     * Returns the address field's current text whatever type is passed; it serves as the text
     * supplier given to resolveAddress.
     */
    private String getAddressInputText(AddressType addressType) {
        return favoritesAddressView.getAddressInput();
    }

    /**
     * Checks run in order: an empty name shows a "not selected" message; for type 0 a name equal,
     * ignoring case, to the localized home or work label shows "already exists"; otherwise the
     * location is reverse-geocoded and onAddressFound saves it. A geocoding error is only logged,
     * so nothing is saved and the screen stays open.
     */
    private void requestFavoriteAddress(LatLng favoriteLocation) {
        if (TextUtils.isEmpty(favoritesAddressView.getFavoriteName())) {
            DialogUtils.showMessage(this,
                    getString(R.string.favorites_loc_not_selected), dialogClickListener);
        } else if (getFavoriteAddressType() == 0 && (favoritesAddressView.getFavoriteName().equalsIgnoreCase(getString(R.string.favorites_work)) || favoritesAddressView.getFavoriteName().equalsIgnoreCase(getString(R.string.favorites_home)))) {
            DialogUtils.showMessage(this,
                    getString(R.string.favorites_already_exists), dialogClickListener);
        } else {
            addressResolver.resolve(new AddressResolveRequest(favoriteLocation, AddressType.FAVORITE), address -> onAddressFound(favoriteLocation, address), error -> logger.error("AddressFinder Error", error));
        }
    }

    /**
     * Stores the camera target's coordinates, not the geocoded ones, and picks the stored address
     * text. If the field holds the marker-location placeholder, an empty string is stored. If the
     * field is empty, the resolved default address is used, or the placeholder when that is empty
     * too. For example, an empty field and an empty resolved address store the placeholder text.
     */
    private void saveFavorite(LatLng cameraPosition, AddressEntity favoriteAddress) {
        String personalAddress = favoritesAddressView.getFavoriteAddress();

        double customFavoriteLat = cameraPosition.latitude;
        double customFavoriteLng = cameraPosition.longitude;
        if (!TextUtils.isEmpty(personalAddress)) {
            if (personalAddress.equals(getString(R.string.favorites_marker_location))) {
                personalAddress = "";
            }
        } else {
            if (TextUtils.isEmpty(favoriteAddress.getDefaultAddress())) {
                personalAddress = getString(R.string.favorites_marker_location);
            } else {
                personalAddress = favoriteAddress.getDefaultAddress();
            }
        }
        int favoriteType = getFavoriteAddressType();
        String favoriteName = favoritesAddressView.getFavoriteName();
        SerializableFavorite favorite = new SerializableFavorite(customFavoriteLat, customFavoriteLng, personalAddress, favoriteType, favoriteName);
        Intent data = new Intent();
        data.putExtra("result.favorite.extra", favorite);

        // In edit mode the original favorite is added to the result as well, so the caller can
        // swap the old entry for the new one.
        if (isEditAction() && getOriginalFavorite() != null) {
            data.putExtra("result.original.favorite.extra", getOriginalFavorite());
            // A count of zero or less from edit or add is treated as a duplicate: a message is
            // shown and the method returns without setting a result or finishing.
            if (favoritesAddressRepository.edit(getOriginalFavorite(), favorite) <= 0) {
                DialogUtils.showMessage(this,
                        getString(R.string.favorites_already_exists), dialogClickListener);
                return;
            }
            removeNearbySuggestions(favorite);
        } else {
            if (favoritesAddressRepository.add(favorite) <= 0) {
                DialogUtils.showMessage(this,
                        getString(R.string.favorites_already_exists), dialogClickListener);
                return;
            }
            removeNearbySuggestions(favorite);
        }
        // Type 2 maps to "Home", 1 to "Work", and any other value to "Other".
        String favorite_type = getFavoriteAddressType() == 2 ? "Home" : getFavoriteAddressType() == 1 ? "Work" : "Other";
        AnalyticsLogger.logCustomProperty("save_favorite", MParticle.EventType.Other, new HashMap<String, String>() {{
            put("favorite_address", favoriteAddress.getDefaultAddress());
            put("favorite_option", isFromSuggestionsBar() ? "Dropoff suggestion bar" : "Favorite menu");
            put("favorite_type", favorite_type);
        }});
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * Passing true shows the animated pin and its footer and hides the legacy pin; passing false
     * does the reverse.
     */
    private void setLegacyPinVisible(boolean isVisible) {
        legacyPinView.setVisibility(isVisible ? View.GONE : View.VISIBLE);
        pinView.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        pinFooterView.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    /**
     * Does nothing until a map controller exists. It measures the address view and the button with
     * unspecified specs, so their heights are known before layout. Top padding is the address view
     * height plus a margin, and bottom padding is the button height plus a margin. The same values
     * become the pin container's margins, so the container covers the same area as the padded map.
     */
    private void applyMapPadding() {
        if (getMapController() != null) {
            favoritesAddressView.measure(0, 0);
            setFavoriteButton.measure(0, 0);

            int marginV = getResources().getDimensionPixelSize(R.dimen.margin_left_ab_style);
            int topPadding = favoritesAddressView.getMeasuredHeight() + marginV;

            int marginH = getResources().getDimensionPixelSize(R.dimen.bottom_button_margin);
            int bottomPadding = setFavoriteButton.getMeasuredHeight() + marginH;

            getMapController().setMapPadding(topPadding, bottomPadding);
            ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) favoritesPinContainer.getLayoutParams();
            marginLayoutParams.bottomMargin = bottomPadding;
            marginLayoutParams.topMargin = topPadding;
            favoritesPinContainer.setLayoutParams(marginLayoutParams);
        }
    }

    /**
     * distanceTo returns meters between the two points. Every history entry closer than
     * FAVORITE_SUGGESTION_RADIUS to the new favorite is deleted by its description.
     */
    private void removeNearbySuggestions(SerializableFavorite favorite) {
        if (favorite == null) {
            return;
        }

        // Only the coordinates matter for distanceTo, so the provider name passed to Location is
        // left empty.
        Location location = new Location("");
        location.setLatitude(favorite.getLatitude());
        location.setLongitude(favorite.getLongitude());
        List<SerializableAddress> suggestions = historyRepository.getHistory();
        for (SerializableAddress suggestion : suggestions) {
            Location suggestionLocation = new Location("");
            suggestionLocation.setLatitude(suggestion.getLatitude());
            suggestionLocation.setLongitude(suggestion.getLongitude());

            float distance = suggestionLocation.distanceTo(location);
            if (distance < RiderConsts.FAVORITE_SUGGESTION_RADIUS) {
                logger.debug("FILTER_SUGGESTIONS, DELETE AFTER FAV ADDED" + ", distance = " + distance + ", Description = " + suggestion.getDesc());
                historyRepository.delete(suggestion.getDesc());
            }
        }
    }

    /**
     * Cancels any lowering first, then plays two steps in sequence: the bottom margin goes from
     * the flying value to 0 over 250 ms with acceleration, then from 0 to the default margin over
     * 70 ms with deceleration. It runs when a camera move finishes or is canceled.
     */
    private void animatePinRaise() {
        if (lowerAnimator != null) {
            lowerAnimator.cancel();
        }

        raiseAnimator = new AnimatorSet();
        raiseAnimator.playSequentially(
            createPinAnimator(getResources().getDimensionPixelSize(R.dimen.marker_pin_bottom_flying_margin), 0, 250, new AccelerateInterpolator()),
            createPinAnimator(0, getResources().getDimensionPixelSize(R.dimen.marker_pin_bottom_default_margin), 70, new DecelerateInterpolator())
        );
        raiseAnimator.start();
    }

    /**
     * Cancels any raise in progress, then animates the bottom margin from the default value to the
     * flying value over 300 ms. It runs at the start of every camera move.
     */
    private void animatePinLower() {
        if (raiseAnimator != null) {
            raiseAnimator.cancel();
        }

        lowerAnimator = new AnimatorSet();
        lowerAnimator.play(createPinAnimator(getResources().getDimensionPixelSize(R.dimen.marker_pin_bottom_default_margin), getResources().getDimensionPixelSize(R.dimen.marker_pin_bottom_flying_margin), 300, new AccelerateInterpolator()));
        lowerAnimator.start();
    }

    /**
     * Builds an integer animator over pixel margins; on each frame onPinAnimationUpdate writes the
     * value into the pin's bottom margin.
     */
    private Animator createPinAnimator(
        @IntRange(from = 0L) int fromValue,
        @IntRange(from = 0L) int toValue,
        @IntRange(from = 0L) long duration,
        @NonNull TimeInterpolator interpolator
    ) {
        ValueAnimator animator = ValueAnimator.ofInt(fromValue, toValue);
        animator.setDuration(duration);
        animator.setInterpolator(interpolator);
        animator.addUpdateListener(this::onPinAnimationUpdate);
        return animator;
    }

    /**
     * Any button on the validation messages moves focus back to the favorite name field.
     */
    private final DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            favoritesAddressView.focusFavoriteName();
        }
    };

    private SerializableFavorite getOriginalFavorite() {
        // Null when the caller passed no favorite, which is the case for a new custom favorite
        // opened from the list screen.
        return (SerializableFavorite) getIntent().getSerializableExtra("extra.favorite");
    }

    // 0 = other, 1 = work, 2 = home
    private int getFavoriteAddressType() {
        // When the extra is missing, the default of 2 makes the favorite a home entry.
        return getIntent().getIntExtra("extra.favorite.address.type", 2);
    }

    private boolean isFromSuggestionsBar() {
        return getIntent().getBooleanExtra("extra.start.from.suggestions.bar", false);
    }

    /**
     * @return Indicates, whether user is editing favorite. Otherwise, user adds new favorite
     */
    private boolean isEditAction() {
        // The default of 1 means a missing extra opens the screen in add mode; only 0 selects
        // edit.
        int action = getIntent().getIntExtra("extra.favorite.action", 1);
        return action == 0;
    }

    private void onPinAnimationUpdate(ValueAnimator animation) {
        ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) pinView.getLayoutParams();
        // The cast to Integer holds because every pin animator is built with ValueAnimator.ofInt.
        marginLayoutParams.bottomMargin = (Integer) animation.getAnimatedValue();
        pinView.setLayoutParams(marginLayoutParams);
    }

    private void onAddressFound(LatLng favoriteLocation, AddressResult address) {
        logger.debug("AddressFinder result: " + address.toString());
        // Passes the original camera location on, so the saved coordinates are the pin's and not
        // the geocoder's.
        saveFavorite(favoriteLocation, address.getAddressEntity());
    }

    @Override
    protected int getNavigationIconRes() {
        return com.zopim.android.sdk.R.drawable.ic_close_black_24dp;
    }

    private void enableSetButton() {
        setFavoriteButton.setClickable(true);
    }

    /**
     * Posted once from onMapReady, 100 ms after the map becomes ready, to refresh the search
     * state.
     */
    private void onChoreographerFrame(long frameTimeNanos) {
        refreshSearchState();
    }

    //region ##################### VISIBLE STATE CONTROL METHODS ##################
    @Override
    public void setUiVisible(boolean isVisible) {
        // Whatever the argument, this hides the keyboard, restores the up button and navigation
        // icon, and shows the bottom sheet.
        KeyboardUtils.hideKeyboard(this);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setNavigationIcon(getNavigationIconRes());
        setBottomSheetVisible(true);
    }

    /**
     * Used as the completion callback of the camera move to a picked suggestion. It re-enables the
     * set button after a delay, turns location updates back on after onAddressSelectedEvent turned
     * them off, and applies service availability to the controls.
     */
    private void resetAfterServiceArea() {
        onCameraChangeFinished();
        getSearchView().setLocationUpdatesEnabled(true, getAddressType());
        setControlsEnabled(isServiceAvailable());
    }

    private void showDefaultAddress(AddressEntity address) {
        favoritesAddressView.setAddress(address.getDefaultAddress());
    }

    @Override
    protected void onCameraChangeFinished() {
        logger.debug("GEOCODER_CHECK, onCameraChangeFinished");
        // The button becomes clickable again only 400 ms after the camera settles.
        ActivityUtil.scheduleOnMainThread(this::enableSetButton, 400);
    }

    @Override
    protected void onCameraChangeStarted() {
        logger.debug("GEOCODER_CHECK, onCameraChangeStarted");

        setFavoriteButton.setClickable(false);
    }

    @Override
    protected void setControlsEnabled(boolean enabled) {
        super.setControlsEnabled(enabled);
        legacyPinView.setEnabled(enabled);
        pinView.setEnabled(enabled);
        pinFooterView.setEnabled(enabled);
        setFavoriteButton.setEnabled(enabled);
        // Disabled controls show the out-of-zone label in place of the set-location label.
        setFavoriteButton.setText(enabled ? R.string.favorites_set_location : R.string.out_of_zone);
    }

    @Override
    protected void onServiceAreaLoaded() {
        super.onServiceAreaLoaded();
        logger.debug("GEOCODER_CHECK, onServiceAreaLoaded");

        setControlsEnabled(isServiceAvailable());
    }

    @Override
    public void updateServiceArea(ServiceAreaResponse serviceArea) {
        if (getMapController() != null) {
            logger.debug("GEOCODER_CHECK, updateServiceArea");
            getMapController().setServiceArea(serviceArea);
        }
    }

    @Override
    public void onLocationTextChanged(String address) {
        logger.debug("GEOCODER_CHECK, address = " + address);
        favoritesAddressView.setAddress(address);
    }

    @Override
    protected void setAddressByLocation(LatLng location) {
        logger.debug("GEOCODER_CHECK, setAddressByLocation: " + location);

        // Geocodes the new camera position as a favorite address; showDefaultAddress writes the
        // result into the field, and getAddressInputText supplies the field's current text.
        resolveAddress(new AddressRequest(location, AddressType.FAVORITE, false, this::showDefaultAddress), this::getAddressInputText);
    }

    @Override
    public void onAddressSelectedEvent(AddressSelectedEvent event) {
        // When an address is picked, location updates stay off until the 17-zoom camera move ends
        // and resetAfterServiceArea turns them back on. The analytics event is logged even for a
        // null or empty event, with used_suggestion set to "0".
        boolean usedSuggestion = false;
        if (event != null && event.hasAddress()) {
            usedSuggestion = true;
            SerializableAddress selectedAddress = event.getAddress();
            if (!TextUtils.isEmpty(selectedAddress.getDesc())) {
                getSearchView().setLocationUpdatesEnabled(false, getAddressType());
                favoritesAddressView.setAddress(selectedAddress.getDesc());
            }
            moveCamera(new LatLng(selectedAddress.getLatitude(), selectedAddress.getLongitude()), null, true, 17, this::resetAfterServiceArea);
        }
        HashMap<String, String> eventAttributes = new HashMap<>();
        eventAttributes.put("direction", "favorites");
        eventAttributes.put("used_suggestion", (usedSuggestion ? "1" : "0"));
        AnalyticsLogger.logCustomProperty("search_box", MParticle.EventType.Transaction, eventAttributes);
        setBottomSheetVisible(true);
        KeyboardUtils.hideKeyboard(this, getSearchView().getAddressView());
    }

    @Override
    public void openSearch(GoogleApiClient googleApiClient, LocationInfo location) {
        super.openSearch(googleApiClient, location);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setHomeAsUpIndicator(null);
        toolbar.setContentInsetsAbsolute(0, toolbar.getContentInsetRight());
    }

    @Override
    public void removeMapListeners() {
        logger.debug("GEOCODER_CHECK, onMapReady");
        // Turns on location updates for the address view and installs the camera listener. On move
        // start the pin always lowers, but only user gestures lock the button and fade out the
        // address card and info views, so programmatic moves keep the UI visible. On finish or
        // cancel the pin rises, the button unlocks and both views fade back in.
        favoritesAddressView.setLocationUpdatesEnabled(true, getAddressType());
        getMapController().setCameraMoveListener(new CameraMoveListener() {
            @Override
            public void onCameraMoveFinished() {
                logger.debug("GEOCODER_CHECK, onCameraMoveFinished");
                animatePinRaise();
                setFavoriteButton.setClickable(true);
                ViewUtils.fadeIn(favoritesAddressView);
                ViewUtils.fadeIn(infoViewsContainer);
            }

            @Override
            public void onCameraMoveCanceled() {
                onCameraMoveFinished();
            }

            @Override
            public void onCameraMoveStarted(int reason) {
                logger.debug("GEOCODER_CHECK, onCameraMoveStarted");
                animatePinLower();
                if (reason != GoogleMap.OnCameraMoveStartedListener.REASON_GESTURE) {
                    return;
                }
                setFavoriteButton.setClickable(false);
                ViewUtils.fadeOut(favoritesAddressView);
                ViewUtils.fadeOut(infoViewsContainer);
            }
        });
    }

    @Override
    protected int getExitAnimation() {
        return R.anim.finish_activity_slide_down;
    }

    @Override
    protected int getEnterAnimation() {
        return 0;
    }

    @Override
    public void setupMap() {
        super.setupMap();
        getMapController().refresh();
    }

    @Override
    public void onSearchTextChanged(Editable s) {
        // The clear-address control is shown only while the search text is non-empty.
        favoritesAddressView.setClearAddressVisibility(s.length() == 0 ? View.GONE : View.VISIBLE);
    }

    @Override
    protected String getSelectedAddress() {
        // Returns null while the field holds the marker-location placeholder, so the placeholder
        // is never treated as a real address.
        String marker_location = getResources().getString(R.string.favorites_marker_location);
        String filledAddress = favoritesAddressView.getFavoriteAddress();
        if (marker_location.equals(filledAddress)) {
            return null;
        } else {
            return filledAddress;
        }
    }
    //endregion

    //region ######################## VIA SEARCH METHODS ########################
    @Override
    public void onPredictionsReceived(ArrayList<Address> predictions) {

    }

    //endregion
    //region ######################## HELPER METHODS ########################
    @Override
    public ImageView getBackButton() {
        return closeSuggestionsButton;
    }

    @Override
    public List<SerializableFavorite> getFilteredFavorites(FavoritesAddressRepository repository, int favoriteIndex, @NonNull String constraint) {
        // The repository and index arguments are not used; the point-of-interest favorites are
        // filtered by the constraint, and blockingGet waits on the calling thread for the filtered
        // list.
        return filterAddresses(getPoiFavorites(), constraint).map(address -> (SerializableFavorite) address).toList().blockingGet();
    }

    @Override
    public int getLayoutResId() {
        return R.layout.favorite_pickup_layout;
    }

    @Override
    public int getToolbarId() {
        return R.id.toolbar;
    }

    @Override
    public int getMapId() {
        return R.id.favorites_map;
    }

    @Override
    public AddressType getSearchAddressType() {
        return AddressType.FAVORITE;
    }

    @Override
    public InRideLocationButton getInRideLocationButton() {
        return null;
    }

    @Override
    public AddressSearchView getSearchView() {
        return favoritesAddressView;
    }

    @Override
    public void onClick(View v) {
        // Tapping the card hides the bottom sheet and opens search. The set button acts only once
        // the map is loaded, and uses the current camera target as the favorite's location.
        switch (v.getId()) {
            case R.id.pu_do_card_view:
                setBottomSheetVisible(false);
                onSearchPressed();
                break;
            case R.id.set_favorite_button:
                if (getMapController() != null && getMapController().isMapLoaded()) {
                    TrackingUtils.track(TrackType.TAP, "ADD_FAVORITE_ADDRESS");
                    requestFavoriteAddress(getMapController().getCameraTarget());
                }
        }
    }

    @Override
    public AddressType getAddressType() {
        return AddressType.FAVORITE;
    }
    //endregion

    //region ##################### LIFECYCLE METHODS #######################

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The flag must be read before the address view setup and setLegacyPinVisible below, since
        // both use it.
        legacyMarkerEnabled = AccountCacheHolder.getInstance().getFeatureFlags().isFavoriteMarkerPinEnabled();

        toolbarTitle = findViewById(R.id.toolbar_title);
        closeSuggestionsButton = findViewById(R.id.ivCloseAddressSuggestions);

        favoritesPinContainer = findViewById(R.id.clFavoritesPinContainer);
        legacyPinView = findViewById(R.id.ivLegacyFavoriteMarkerPin);
        pinView = findViewById(R.id.ivFavoriteMarkerPin);
        pinFooterView = findViewById(R.id.ivFavoriteMarkerFooter);

        favoritesAddressView = findViewById(R.id.favoritesView);
        setFavoriteButton = findViewById(R.id.set_favorite_button);
        setFavoriteButton.setOnClickListener(this);

        toolbarTitle.setText(isEditAction() ? R.string.favorites_edit_title : R.string.favorites_add_title);
        favoritesAddressView.setup(getFavoriteAddressType(), legacyMarkerEnabled);
        favoritesAddressView.setOnSearchFavoriteAddressClickListener(this);
        // In edit mode the address view is filled from the original favorite passed in the intent.
        if (isEditAction()) {
            SerializableFavorite favorite = getOriginalFavorite();
            favoritesAddressView.setEditInfo(favorite);
        }
        setupListeners();
        setLegacyPinVisible(legacyMarkerEnabled);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        super.onMapReady(googleMap);
        // Padding needs the map controller created by super, so it runs after it.
        applyMapPadding();
        Choreographer.getInstance().postFrameCallbackDelayed(this::onChoreographerFrame, 100L);
    }

    @Override
    public void onLocationUnavailable() {

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void hideSuggestions(boolean visible) {
        super.hideSuggestions(visible);
        setUiVisible(visible);
        KeyboardUtils.hideKeyboard(this, getSearchView().getAddressView());

    }
    //endregion
}
