/*
 * Provides the shared address-search behaviour for activities where a rider picks a pickup or
 * dropoff address. It merges favorites, nearby POIs, live search results and history into one
 * suggestion list, and turns a chosen suggestion into an AddressSelectedEvent. onCreate must run
 * first, because it creates the searched-address repository, the POI controller and the resolver
 * that later calls use. openSearch then installs a fresh adapter and fills it from the last stored
 * search term, and setupListeners attaches the text watcher whose edits start delayed lookups.
 * suggestionsSingle and suggestionsDisposable hold the current lookup, so that a newer keystroke
 * or a POI change can cancel or replay it.
 */
package via.rider.activities;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.location.Address;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import com.google.android.gms.common.api.GoogleApiClient;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.SingleObserver;
import io.reactivex.SingleSource;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import kotlin.Triple;

import bubble.dan.R;
import via.rider.ViaRiderApplication;
import via.rider.adapters.AddressSuggestionsAdapter;
import via.rider.components.LockableScrollView;
import via.rider.components.TextWatcherDefaults;
import via.rider.components.SimpleTextWatcher;
import via.rider.controllers.PoiSuggestionsController;
import via.rider.controllers.googlemap.MapBoundsController;
import via.rider.eventbus.event.AddressSelectedEvent;
import via.rider.frontend.entity.location.LatLng;
import via.rider.frontend.entity.location.LocationInfo;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.utils.ActivityUtil;
import via.rider.infra.utils.ConnectivityUtils;
import via.rider.interfaces.AddressCallback;
import via.rider.interfaces.AddressSearchView;
import via.rider.model.AddressEntity;
import via.rider.model.AddressType;
import via.rider.model.SerializableAddress;
import via.rider.model.SerializableFavorite;
import via.rider.model.SerializableSuggestion;
import via.rider.model.SuggestionType;
import via.rider.repository.FavoritesAddressRepository;
import via.rider.repository.SearchedAddressRepository;
import via.rider.repository.entities.PoiEntity;
import via.rider.util.SuggestionTracker;
import via.rider.util.AddressSearchHelper;
import via.rider.util.AddressMatcher;
import via.rider.util.DialogUtils;
import via.rider.util.address.AddressRequest;
import via.rider.util.address.resolver.AddressResolverController;
import via.rider.util.address.resolver.AddressResult;
import via.rider.util.address.resolver.AddressResolverConfig;
import via.rider.util.address.resolver.AddressResolveRequest;
import via.rider.util.address.resolver.AddressResolver;
import via.rider.account.cache.AccountCacheHolder;
import via.rider.ErrorReporter;

public abstract class BaseAddressSearchActivity extends BaseAddressActivity {

    private static final ViaLogger LOGGER = ViaLogger.getLogger(BaseAddressSearchActivity.class);

    /**
     * Half the gap between the bottom of the visible window frame and the screen height, set once
     * in onCreate; for example, a frame bottom of 1800 with a screen height of 1920 gives -60.
     */
    protected int keyboardOffset;
    protected RelativeLayout progressLayout;
    protected RelativeLayout infoViewsContainer;

    private RelativeLayout mapContainer;
    private RelativeLayout mainLayout;
    private SearchedAddressRepository searchedAddressRepository;
    private Disposable suggestionsDisposable;
    private AddressSuggestionsAdapter suggestionsAdapter;
    /**
     * The lookup for the current non-empty input, kept so refreshSuggestions can subscribe to it
     * again when POIs change; it is null before any typing and after the input is cleared.
     */
    private Single<Triple<List<SerializableFavorite>, ArrayList<Address>, ArrayList<SerializableAddress>>> suggestionsSingle;
    private PoiSuggestionsController poiSuggestionsController;
    protected int screenWidth, screenHeight;
    protected AddressResolverController addressResolver;
    /**
     * Passed unchanged to every favorites lookup; it starts at Integer.MIN_VALUE, the same value
     * selectSuggestion uses when no favorite id applies.
     */
    private int favoriteIdToPickup = Integer.MIN_VALUE;

    /**
     * Fixes the map, info and progress containers to the main layout's height once that height is
     * known, so later layout passes do not change their size.
     */
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

        @Override
        public void onGlobalLayout() {
            int height = mainLayout.getHeight();
            // A height of zero means layout has not produced a size yet, so the listener stays
            // registered and tries again on the next pass.
            if (height != 0) {
                if (mapContainer != null) {
                    mapContainer.getLayoutParams().height = height;
                }
                if (infoViewsContainer != null) {
                    infoViewsContainer.getLayoutParams().height = height;
                }
                if (progressLayout != null) {
                    progressLayout.getLayoutParams().height = height;
                }
                // Removing itself after the first non-zero pass makes the sizing happen once;
                // without this, every later layout pass would reset the three heights.
                mainLayout.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
            }
        }
    };

    public abstract void setUiVisible(boolean visible);

    private void onBackClicked(View v) {
        setUiVisible(false);
    }
    private void onKeyBack() {
        setUiVisible(false);
    }

    public abstract void onAddressSelectedEvent(AddressSelectedEvent event);

    /**
     * Suggestions that already carry coordinates are selected at once, and both latitude and
     * longitude must be non-zero for that; otherwise a place id is resolved, and with neither the
     * click does nothing.
     */
    private void onSuggestionClicked(SerializableSuggestion suggestion) {
        if (suggestion.getSerializableFavorite().getLatitude() != 0 && suggestion.getSerializableFavorite().getLongitude() != 0) {
            selectSuggestion(suggestion);
        } else if (!TextUtils.isEmpty(suggestion.getPlaceId())) {
            LOGGER.debug("onSuggestionClicked, " + "place_id" + " = " + suggestion.getPlaceId());
            // Resolution completes later through suggestionClickListener, which either selects the
            // resolved suggestion or shows an error message.
            AddressSearchHelper.resolvePlace(suggestion, suggestionClickListener);
        }
    }

    /**
     * Fills the list when search opens, using the stored search term for the current address type
     * rather than the live input; a null or empty term becomes "" before filtering.
     */
    private void onSearchedAddressesFetched(List searchedAddresses) {
        @SuppressWarnings("unchecked")
        String searchTerm;
        if (getAddressType().equals(AddressType.DROPOFF)) {
            searchTerm = searchedAddressRepository.getDropoffSearchTerm();
        } else {
            searchTerm = searchedAddressRepository.getPickupSearchTerm();
        }

        if (TextUtils.isEmpty(searchTerm)) {
            searchTerm = "";
        }
        ArrayList<SerializableAddress> filteredHistory = filterHistory(historyRepository.getHistory(), searchTerm);

        List<SerializableFavorite> filteredFavs = getFilteredFavorites(favoritesAddressRepository, favoriteIdToPickup, searchTerm);
        // With no stored term, the previously fetched addresses are discarded, so only favorites
        // and history appear; otherwise they are copied into a new list and cast for
        // updateSuggestions.
        List<? extends Address> filteredSearches = TextUtils.isEmpty(searchTerm) ? new ArrayList<>() : new ArrayList<>(searchedAddresses);
        // Passing false keeps these stored results from being reported through
        // onPredictionsReceived, which only live lookups trigger.
        updateSuggestions(filteredFavs, (ArrayList<Address>) filteredSearches, filteredHistory, false);

        getSearchView().setSearchTerm(getAddressType(), searchTerm);
        getSearchView().openSuggestions(getAddressType());
    }

    private void onPickupDialogConfirmed(DialogInterface dialog, int id) {
        handleConnectionRetry(true);
    }

    public abstract AddressSearchView getSearchView();

    private void hideSearchProgress() throws Exception {
        getSearchView().setSearchAddressProgressVisibility(View.GONE);
    }

    /**
     * Runs on the main thread, because subscribeToSuggestions observes there; the triple holds
     * favorites, address results and history, in that order.
     */
    private void onSuggestionsLoaded(Triple<List<SerializableFavorite>, ArrayList<Address>, ArrayList<SerializableAddress>> data) throws Exception {
        List<SerializableFavorite> filteredFavs = data.getFirst();
        ArrayList<Address> addresses = data.getSecond();
        ArrayList<SerializableAddress> history = data.getThird();
        showSuggestions(filteredFavs, addresses, history);

    }

    private void showSuggestions(List<SerializableFavorite> filteredFavs, ArrayList<Address> addresses, ArrayList<SerializableAddress> history){
        updateSuggestions(filteredFavs, addresses, history, true);
    }

    /**
     * Builds one flat list in a fixed order (favorites, then search results, then history), with
     * each non-empty section led by a header row; if openSearch has not created the adapter yet,
     * nothing happens.
     */
    private void updateSuggestions(List<SerializableFavorite> filteredFavs, ArrayList<Address> addresses, ArrayList<SerializableAddress> history, boolean withPredictions){
        LOGGER.debug("CHECK_ADDRESS, START");
        if (suggestionsAdapter != null) {
            // add everything to one list
            List<SerializableSuggestion> combined = new ArrayList<>();
            if (filteredFavs != null && !filteredFavs.isEmpty()) {
                // Records where the section starts, which is 0 because favorites come first, so
                // the header can be inserted in front of the items just added.
                int favCount = combined.size();
                for (SerializableFavorite fav : filteredFavs) {
                    // Favorites and history entries outside the map bounds are dropped, while
                    // search results are added without a bounds check.
                    if (isWithinBounds(fav.getLatLng())) {
                        combined.add(new SerializableSuggestion(fav));
                    }
                }
                // add the Favorites header if there was any suggestions added. The original favorites and the POIs.
                if (combined.size() > favCount) {
                    // The header goes in only if at least one favorite passed the bounds check;
                    // for example, 3 favorites with 1 in bounds give [favorites header, that
                    // favorite].
                    combined.add(favCount, new SerializableSuggestion(SuggestionType.SUGGESTION_TYPE_HEADER_FAVORITE));
                }
            }
            if (addresses != null && !addresses.isEmpty()) {
                // This header is added whenever the address list is non-empty, because every
                // address is kept.
                combined.add(new SerializableSuggestion(SuggestionType.SUGGESTION_TYPE_HEADER_SUGGESTION));
                for (Address a : addresses) {
                    // The place id comes from the address extras and is null when there are no
                    // extras or no such key; onSuggestionClicked needs it to resolve suggestions
                    // that lack coordinates.
                    combined.add(new SerializableSuggestion(a, a.getExtras() != null ? a.getExtras().getString("via.rider.activities.SuggestedAddressUtils.BUNDLE_PREDICTION_PLACE_ID", null) : null));
                }
                // Only live lookups reach here with true, so the subclass is told about
                // predictions only for fresh search results.
                if (withPredictions) {
                    onPredictionsReceived(addresses);
                }
            }
            if (history != null && !history.isEmpty()) {
                // The history header is inserted at the current end of the list; for example, with
                // a favorites header, 2 favorites, a suggestions header and 3 addresses, histCount
                // is 7.
                int histCount = combined.size();
                for (SerializableAddress a : history) {
                    if (isWithinBounds(new LatLng(a.getLatitude(), a.getLongitude()))) {
                        combined.add(new SerializableSuggestion(a));
                    }
                }
                // add the History header if there was any suggestions added
                if (combined.size() > histCount) {
                    combined.add(histCount, new SerializableSuggestion(SuggestionType.SUGGESTION_TYPE_HEADER_HISTORY));
                }
            }
            // update suggestions
            suggestionsAdapter.setSuggestions(combined);
            // The count is read back from the adapter after the list is set, and header rows are
            // part of that list, so "no results" shows only when all three sections are empty.
            getSearchView().setNoResultsVisible(suggestionsAdapter.getItemCount() == 0);
            LOGGER.debug("CHECK_ADDRESS, STOP");
        }
    }

    /**
     * The delay works as a debounce: a new keystroke disposes the subscription before the delay
     * ends, so no lookup starts for the older text. doFinally hides the progress indicator on
     * success, on error and on dispose. Errors are only logged, so the list keeps its previous
     * content.
     */
    private void subscribeToSuggestions(@NonNull Single<Triple<List<SerializableFavorite>, ArrayList<Address>, ArrayList<SerializableAddress>>> single, long millis) {
        suggestionsDisposable = single
                .delaySubscription(millis, TimeUnit.MILLISECONDS)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(this::hideSearchProgress)
                .subscribe(this::onSuggestionsLoaded, e -> LOGGER.error("Unable to retrieve suggestions", e));
    }

    /**
     * With no bounds controller, every location counts as in bounds.
     */
    private boolean isWithinBounds(LatLng latLng) {
        MapBoundsController mapBoundsController = getMapBoundsController();
        if (mapBoundsController != null) {
            return mapBoundsController.isInBounds(latLng.getGoogleStyleLatLng());
        } else {
            return true;
        }
    }

    protected SimpleTextWatcher addressTextWatcher = new SimpleTextWatcher() {

        // Completes the lookup by pairing the address results with favorites and history filtered
        // by the same text, so all three sections match the input.
        private void onAddressesFound(SingleObserver singleEmitter, String text, ArrayList<Address> addresses) {
            LOGGER.debug("CHECK_ADDRESS, RESPONSE");
            singleEmitter.onSuccess(new Triple<>(
                    getFilteredFavorites(favoritesAddressRepository, favoriteIdToPickup, text), // filter favs
                    addresses,
                    filterHistory(historyRepository.getHistory(), text))); // filter history

        }

        private void showSearchProgress() throws Exception {
            getSearchView().setSearchAddressProgressVisibility(View.VISIBLE);
        }

        // The address search uses the watcher's own text s, while favorites and history are
        // filtered by the text the search view reports.
        private void fetchAddresses(CharSequence s, String text, AddressType addressType, SingleObserver singleEmitter) {
            AddressSearchHelper.searchAddresses(BaseAddressSearchActivity.this, s.toString(), getLocationInfo(),
                    addresses -> onAddressesFound(singleEmitter, text, addresses), addressType, googleApiClient);
        }

        @Override
        public void afterTextChanged(Editable s) {
            onSearchTextChanged(s);
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Read from the search view rather than from s; this value filters favorites and
            // history on both paths below.
            String text = getSearchView().getAddressInput();

            // Cancelling the earlier lookup stops results for older text from replacing results
            // for newer text.
            if (suggestionsDisposable != null && !suggestionsDisposable.isDisposed()) {
                // Dispose of previous suggestions request
                suggestionsDisposable.dispose();
            }
            // Cleared here so that a POI change while the input is empty does not replay a lookup
            // for earlier text.
            suggestionsSingle = null;

            // Empty input shows filtered favorites and history at once, with no network lookup and
            // no progress indicator; the null address list leaves out the suggestions section.
            if (s.length() == 0) {
                showSuggestions(getFilteredFavorites(favoritesAddressRepository, favoriteIdToPickup, text), null, filterHistory(historyRepository.getHistory(), text));
            } else {
                AddressType addressType = getSearchAddressType();
                // The chain shows progress on the main thread, then runs the address search, which
                // completes through the emitter when results arrive; on success it records that
                // suggestions were shown. addressType is captured at this keystroke.
                suggestionsSingle = io.reactivex.Completable.fromAction(this::showSearchProgress)
                        .subscribeOn(AndroidSchedulers.mainThread())
                        .andThen((SingleSource) emitter -> fetchAddresses(s, text, addressType, emitter))
                        .doOnSuccess(o -> SuggestionTracker.getInstance().trackSuggestionsShown(addressType));
                // The chain is cold, so nothing runs until this subscription fires after 400 ms.
                subscribeToSuggestions(suggestionsSingle, 400);


            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            TextWatcherDefaults.beforeTextChanged(this, s, start, count, after);
        }
    };

    public abstract void onPredictionsReceived(ArrayList<Address> predictions);

    public abstract AddressType getAddressType();

    public abstract AddressType getSearchAddressType();

    public abstract void onSearchTextChanged(Editable text);

    public abstract ImageView getBackButton();

    /**
     * Receives the result of resolving a place id for a suggestion that had no coordinates.
     */
    private AddressSearchHelper.SuggestionClickListener suggestionClickListener = new AddressSearchHelper.SuggestionClickListener() {

        private void selectFoundSuggestion(SerializableSuggestion suggestion) {
            selectSuggestion(suggestion);
        }

        @Override
        public void onSuggestionResolved(SerializableSuggestion foundSuggestion) {
            // The selection updates views and starts an animation, so it is posted to the main
            // thread.
            ActivityUtil.runOnMainThread(() -> selectFoundSuggestion(foundSuggestion));
        }

        @Override
        public void onError() {
            // On failure only a message appears; nothing is selected and the suggestions stay
            // open.
            DialogUtils.showMessage(BaseAddressSearchActivity.this, getString(R.string.address_suggestions_error));
        }
    };

    /**
     * The error is not passed on: the callback still receives an entity built from an empty
     * string, and the raw location data is still reported.
     */
    private void onAddressError(AddressRequest params, AddressCallback callback, Throwable e) {
        LOGGER.error("AddressFinder Error", e);
        //Our internal address response in case of error is empty.
        getReporter().reportRawData(params.getLocationData());
        callback.onAddress(new AddressEntity(""));
    }

    /**
     * The reporter receives both the location data and the resolved result before the caller gets
     * the address entity.
     */
    private void onAddressResolved(AddressRequest params, AddressCallback callback, AddressResult result){
        LOGGER.debug("resolveAddress result: " + result);
        getReporter().reportResolved(params.getLocationData(), result);
        callback.onAddress(result.getAddressEntity());
    }

    /**
     * Polygon selections skip resolution and use the current address the given resolver reports,
     * and they report only raw data. All other requests go through the addressResolver field
     * created in onCreate, which calls back either with a result or with an error.
     */
    protected void resolveAddress(@NonNull AddressRequest params, @NonNull AddressResolver addressResolver) {
        // Computed before the branch, although only the polygon path uses it.
        String addressOutOfPoly = addressResolver.getCurrentAddress(params.getLocationData());
        AddressCallback callback = params.getCallback();
        if (params.isPolygonSelection()) {
            LOGGER.warning("params.isPolygonSelection() == true. using current address: " + addressOutOfPoly);

            //Even if we don't resolve the address we still should send the raw data.
            getReporter().reportRawData(params.getLocationData());
            callback.onAddress(new AddressEntity(addressOutOfPoly));
        } else {
            LOGGER.debug("else params.isPolygonSelection() == false. requesting address");
            // this.addressResolver is the field; the parameter of the same name is used only for
            // getCurrentAddress above.
            this.addressResolver.resolve(new AddressResolveRequest(params.getPosition(), params.getLocationData()),
                                   result -> onAddressResolved(params, callback, result),
                                   e-> onAddressError(params, callback, e));
        }
    }

    /**
     * Requires getSearchView to be non-null; both the on-screen back button and the key-back
     * listener hide the UI without selecting anything.
     */
    public void setupListeners() {
        if (getBackButton() != null) {
            getBackButton().setOnClickListener(view -> onBackClicked(view));
        }
        getSearchView().setTextChangeListener(addressTextWatcher);

        getSearchView().setKeyBackListener(() -> onKeyBack());
    }

    /**
     * Builds the selection event before the exit animation starts, so it captures the search text
     * as it is now and the POI at the suggestion's coordinates.
     */
    public void selectSuggestion(SerializableSuggestion suggestion)
    {
        LOGGER.info("Address selected");
        // A favorite id is sent only when a favorite element is chosen in pickup mode; in every
        // other case it stays Integer.MIN_VALUE.
        int favoriteId = Integer.MIN_VALUE;
        if (suggestion.getSuggestionType() == SuggestionType.SUGGESTION_TYPE_FAVORITE_ELEMENT
            && getAddressType() == AddressType.PICKUP) {
            favoriteId = suggestion.getSerializableFavorite().getId();
        }

        final AddressSelectedEvent event = new AddressSelectedEvent(suggestion.getSerializableFavorite(),
                favoriteId,
                suggestion.getSuggestionType() == SuggestionType.SUGGESTION_TYPE_FAVORITE_ELEMENT,
                suggestion.getSuggestionType() == SuggestionType.SUGGESTION_TYPE_PLACE_ELEMENT,
                true,
                getSearchView().getAddressText(getAddressType()),
                poiSuggestionsController.getPoiAt(suggestion.getSerializableFavorite().getLatLng().getGoogleStyleLatLng()));

        if (getBackButton() != null) {
            // Only FavoritePickupDropoffActivity hides its back button here; openSearch shows it
            // again.
            if (this instanceof FavoritePickupDropoffActivity) {
                getBackButton().setVisibility(View.GONE);
            }
        }
        // We wait for the animation to end so the suggestions will disappear gradually.
        getSearchView().animateSuggestionsOut(getAddressType(), new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
                onAddressSelectedEvent(event);
                setUiVisible(true);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                onAddressSelectedEvent(event);
                setUiVisible(true);
            }
        });
    }

    /**
     * A new adapter is created on each open, so suggestions from an earlier session do not carry
     * over. The stored searched addresses then arrive through onSearchedAddressesFetched.
     */
    public void openSearch(GoogleApiClient googleApiClient, LocationInfo locationInfo) {
        if (getBackButton() != null) {
            if (this instanceof FavoritePickupDropoffActivity) {
                getBackButton().setVisibility(View.VISIBLE);
            }
        }

        getSearchView().setInputType(32768);
        suggestionsAdapter = new AddressSuggestionsAdapter(this, new ArrayList<SerializableSuggestion>(), getAddressType(),
                this::onSuggestionClicked);
        getSearchView().setAddressSuggestionsAdapter(suggestionsAdapter);
        SearchedAddressRepository.OnAddressFetched onAddressFetched = this::onSearchedAddressesFetched;
        // FAVORITE searches share the pickup store; any other type reads the dropoff store.
        if (getAddressType().equals(AddressType.PICKUP) || getAddressType().equals(AddressType.FAVORITE)) {
            searchedAddressRepository.getPickupAddress(onAddressFetched);
        } else {
            searchedAddressRepository.getDropoffAddress(onAddressFetched);
        }
    }

    /**
     * When offline, a no-connection dialog appears, and confirming it calls
     * handleConnectionRetry(true); otherwise search opens with the current location info.
     */
    protected void onSearchPressed() {
        if (!ConnectivityUtils.isConnected(this)) {
            DialogUtils.showNoConnectionDialog(this, (dialog, id) -> onPickupDialogConfirmed(dialog,id));
        } else {
            LOGGER.info("Search pressed");
            LOGGER.debug("LOCATION_FLOW, Stop address clicked");
            openSearch(googleApiClient, getLocationInfo());
        }

    }

    /**
     * @return An error reporter singleton
     */
    protected ErrorReporter getReporter() {
        return ErrorReporter.getInstance();
    }

    /**
     * Keeps an address if either its description or its name matches the constraint.
     */
    protected  Observable<? extends SerializableAddress> filterAddresses(List<? extends SerializableAddress> addresses, @NonNull String constraint) {
       return Observable.fromIterable(addresses)
                       .filter(address -> AddressMatcher.matches(address.getDesc(), constraint)
                               || AddressMatcher.matches(address.getName(), constraint));
    }

    protected ArrayList<SerializableAddress> filterHistory(List<SerializableAddress> history, @NonNull String constraint) {
        // blockingGet returns at once here, because the Observable is built from an in-memory list
        // and finishes on the calling thread.
        return new ArrayList<>(filterAddresses(history, constraint).toList().blockingGet());
    }

    public List<SerializableFavorite> getFilteredFavorites(
            FavoritesAddressRepository favoritesRepository,
            int favoriteIdToPickup,
            @NonNull String constraint) {
        // Account favorites and POIs converted to favorites are merged into the list the helper
        // returned, and then filtered together.
        List<SerializableFavorite> serializableFavoriteList = AddressSearchHelper.getFavorites(AccountCacheHolder.getInstance() ,favoriteIdToPickup);
        serializableFavoriteList.addAll(getPoiFavorites());
        // The cast holds because every element added above is a SerializableFavorite.
        return filterAddresses(serializableFavoriteList, constraint)
                .map(address -> (SerializableFavorite) address)
                .toList()
                .blockingGet();
    }

    /**
     * Measures the main layout within the screen bounds and returns its height.
     */
    public int measureHeight(){
        int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(screenWidth, View.MeasureSpec.AT_MOST);
        int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(screenHeight, View.MeasureSpec.AT_MOST);
        mainLayout.measure(widthMeasureSpec, heightMeasureSpec);

        return mainLayout.getMeasuredHeight();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        screenHeight = getResources().getDisplayMetrics().heightPixels;
        // Any change in the POI set calls refreshSuggestions, so an open lookup is shown again
        // with the new POIs.
        poiSuggestionsController = new PoiSuggestionsController(this, ViaRiderApplication.getInstance().getPoiRepository(), this);
        poiSuggestionsController.setOnPoisChangedListener(this::refreshSuggestions);

        View view = getWindow().getDecorView();
        Rect r = new Rect();
        view.getWindowVisibleDisplayFrame(r);
        // Computed once from the window frame at creation time; the value is not updated later.
        keyboardOffset = (r.bottom - screenHeight) / 2;
        searchedAddressRepository = new SearchedAddressRepository();

        mapContainer = (RelativeLayout) findViewById(R.id.rlMapContainer);
        infoViewsContainer = (RelativeLayout) findViewById(R.id.rlInfoViewsContainer);
        progressLayout = (RelativeLayout) findViewById(R.id.progress_layout_general);
        LockableScrollView mainContainer = (LockableScrollView) findViewById(R.id.svNotResizable);
        // Scrolling of the outer container is turned off.
        mainContainer.setScrollingEnabled(false);

        mainLayout = (RelativeLayout) findViewById(R.id.rlMain);
        // The listener above sizes the other containers once mainLayout first has a non-zero
        // height.
        mainLayout.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);

        addressResolver = new AddressResolverController(this, new AddressResolverConfig(true));
    }

    /**
     * Acts only while a non-empty search is pending. Subscribing again to the cold single repeats
     * the whole chain (progress, address search, filtering) with no delay, so the new POI
     * favorites are merged in.
     */
    private void refreshSuggestions(List poiList) {
        if (suggestionsSingle != null) {
            // recreate the subscription with no delay
            if (suggestionsDisposable != null && !suggestionsDisposable.isDisposed()) {
                suggestionsDisposable.dispose();
            }
            // Subscribe adds the Favorites and POIs.
            subscribeToSuggestions(suggestionsSingle, 0);
        }
    }

    @NonNull
    protected List<SerializableFavorite> getPoiFavorites() {
        List<SerializableFavorite> poiFavorites = new ArrayList<>();
        // Each POI becomes a favorite; with no POIs the list is empty, never null.
        for (PoiEntity poi : poiSuggestionsController.getPois()) {
            poiFavorites.add(poiSuggestionsController.toFavorite(poi));
        }
        return poiFavorites;
    }

    /**
     * Plays the same exit animation as selectSuggestion but sends no event; showUi is applied
     * whether the animation ends or is cancelled.
     */
    public void hideSuggestions(final boolean showUi) {
        if (getBackButton() != null) {
            if (this instanceof FavoritePickupDropoffActivity) {
                getBackButton().setVisibility(View.GONE);
            }
        }

        getSearchView().animateSuggestionsOut(getAddressType(), new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
                setUiVisible(showUi);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                setUiVisible(showUi);
            }
        });
    }

    public interface Callback {
        void onDone();
    }
}
