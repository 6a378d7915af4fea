/*
 * Looks up places through a Google geocoding request and turns each result into an
 * android.location.Address. searchAddresses and resolvePlace build a URL-encoded query and go
 * through geocode, which sends it with a key read from string resources, hands OK and ZERO_RESULTS
 * responses to the success handler, and logs any other status or request error before running the
 * failure runnable. toAddresses copies each result's name, formatted address, position and place
 * id into an Address. getFavorites only reads the account cache and sends no request.
 */
package via.rider.util;

import android.content.Context;
import android.location.Address;
import android.os.Bundle;

import com.google.android.gms.common.api.GoogleApiClient;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import bubble.dan.R;
import via.rider.ViaRiderApplication;
import via.rider.account.cache.AccountCacheHolder;
import via.rider.frontend.entity.google.Status;
import via.rider.frontend.entity.location.LatLng;
import via.rider.frontend.entity.location.LocationInfo;
import via.rider.frontend.request.google.GoogleGeocodeRequest;
import via.rider.frontend.response.GoogleGeocodeResponse;
import via.rider.infra.logging.ViaLogger;
import via.rider.model.AddressType;
import via.rider.model.SerializableFavorite;
import via.rider.model.SerializableSuggestion;

/** Finding places for the address search (Google's geocoding) and the favorites it offers. */
public final class AddressSearchHelper {
    private static final ViaLogger logger = ViaLogger.getLogger(AddressSearchHelper.class);
    /**
     * Extras key under which toAddresses stores each result's place id; code reading the id back
     * must use the same key.
     */
    private static final String PLACE_ID = "via.rider.activities.SuggestedAddressUtils.BUNDLE_PREDICTION_PLACE_ID";

    public interface AddressesListener {
        void onAddressesFound(ArrayList<Address> addresses);
    }

    public interface SuggestionClickListener {
        void onSuggestionResolved(SerializableSuggestion suggestion);

        void onError();
    }

    /** The places whose name or address matches the text; none when the search fails. */
    public static void searchAddresses(Context context, String text, LocationInfo city, AddressesListener listener,
                                       AddressType type, GoogleApiClient googleApiClient) {
        // A failed request and a search with no results both reach the listener as an empty list.
        geocode(context, "address=" + encode(text), response -> listener.onAddressesFound(toAddresses(response)),
                () -> listener.onAddressesFound(new ArrayList<>()));
    }

    /** Finds the position of a place known by its id only. */
    public static void resolvePlace(SerializableSuggestion suggestion, SuggestionClickListener listener) {
        // No context is passed in, so the application's is used; the lookup is by place id rather
        // than by text.
        geocode(ViaRiderApplication.getInstance(), "place_id=" + encode(suggestion.getPlaceId()), response -> {
            List<Address> found = toAddresses(response);
            // ZERO_RESULTS yields an empty list, so no match ends in onError just like a failed
            // request.
            if (found.isEmpty()) {
                listener.onError();
            } else {
                // Only the first match is kept, paired with the suggestion's own place id rather
                // than the one in the result's extras.
                listener.onSuggestionResolved(new SerializableSuggestion(found.get(0), suggestion.getPlaceId()));
            }
        }, listener::onError);
    }

    /** The rider's favorites (home and work first), but the one already chosen as the pickup. */
    public static List<SerializableFavorite> getFavorites(AccountCacheHolder cache, int favoriteIdToPickup) {
        List<SerializableFavorite> favorites = cache.getFavoritesRepository().getCustomFavorites(true);
        // removeIf edits the repository's list in place, so it must be mutable or
        // UnsupportedOperationException is thrown; e.g. ids 3 and 7 with pickup id 7 leave only 3.
        favorites.removeIf(favorite -> favorite.getId() == favoriteIdToPickup);
        return favorites;
    }

    private interface Answer {
        void onAnswer(GoogleGeocodeResponse response);
    }

    private static void geocode(Context context, String query, Answer answer, Runnable failure) {
        new GoogleGeocodeRequest(query, context.getString(R.string.string_google_roads_key)).createRequest(response -> {
            if (response.getStatus() == Status.OK || response.getStatus() == Status.ZERO_RESULTS) {
                answer.onAnswer(response);
            } else {
                logger.error("place search failed: " + response.getStatus());
                failure.run();
            }
        }, error -> {
            logger.error("place search failed", error);
            failure.run();
        }).send();
    }

    private static ArrayList<Address> toAddresses(GoogleGeocodeResponse response) {
        ArrayList<Address> addresses = new ArrayList<>();
        // A null results list gives an empty list rather than failing.
        if (response.getResults() == null) return addresses;
        for (GoogleGeocodeResponse.Result result : response.getResults()) {
            Address address = new Address(Locale.getDefault());
            LatLng location = result.getLocation();
            address.setFeatureName(result.getName());
            address.setAddressLine(0, result.getFormattedAddress());
            // A result without a location makes this throw NullPointerException.
            address.setLatitude(location.getLatitude());
            address.setLongitude(location.getLongitude());
            Bundle extras = new Bundle();
            extras.putString(PLACE_ID, result.getPlaceId());
            address.setExtras(extras);
            addresses.add(address);
        }
        return addresses;
    }

    private static String encode(String text) {
        try {
            // Spaces become "+" and other unsafe characters percent escapes, e.g. "Main St"
            // becomes "Main+St".
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a charset every Java platform must support, so this branch is not expected
            // to run.
            throw new IllegalStateException(e);
        }
    }
}
