package via.rider.model;

import android.location.Address;

import java.io.Serializable;

/**
 * A row of the address suggestions: a header, a favorite, a found place or a history entry. Every kind
 * carries a favorite-shaped place (empty for headers; zero coordinates when a found place has none yet).
 */
public class SerializableSuggestion implements Serializable {
    private final SuggestionType suggestionType;
    private final SerializableFavorite serializableFavorite;
    private String placeId;

    public SerializableSuggestion(SerializableFavorite favorite) {
        suggestionType = SuggestionType.SUGGESTION_TYPE_FAVORITE_ELEMENT;
        serializableFavorite = favorite;
    }

    public SerializableSuggestion(SuggestionType header) {
        suggestionType = header;
        serializableFavorite = new SerializableFavorite(0, 0, "", 0, "");
    }

    public SerializableSuggestion(Address address, String placeId) {
        suggestionType = SuggestionType.SUGGESTION_TYPE_PLACE_ELEMENT;
        serializableFavorite = new SerializableFavorite(address.hasLatitude() ? address.getLatitude() : 0,
                address.hasLongitude() ? address.getLongitude() : 0, address.getAddressLine(0), 0, address.getFeatureName());
        this.placeId = placeId;
    }

    public SerializableSuggestion(SerializableAddress history) {
        suggestionType = SuggestionType.SUGGESTION_TYPE_HISTORY_ELEMENT;
        serializableFavorite = new SerializableFavorite(history.getLatitude(), history.getLongitude(), history.getDesc(), 0, history.getName());
    }

    public SuggestionType getSuggestionType() {
        return suggestionType;
    }

    public SerializableFavorite getSerializableFavorite() {
        return serializableFavorite;
    }

    public String getPlaceId() {
        return placeId;
    }
}
