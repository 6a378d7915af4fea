package via.rider.eventbus.event;

import via.rider.model.SerializableAddress;
import via.rider.repository.entities.PoiEntity;

/** An address the rider chose from the suggestions, with where it came from. */
public class AddressSelectedEvent {
    private final SerializableAddress address;
    private final int favoriteId;
    private final boolean favorite;
    private final boolean place;
    private final boolean fromSearch;
    private final String searchText;
    private final PoiEntity poi;

    public AddressSelectedEvent(SerializableAddress address, int favoriteId, boolean favorite, boolean place, boolean fromSearch,
                                String searchText, PoiEntity poi) {
        this.address = address;
        this.favoriteId = favoriteId;
        this.favorite = favorite;
        this.place = place;
        this.fromSearch = fromSearch;
        this.searchText = searchText;
        this.poi = poi;
    }

    public boolean hasAddress() {
        return address != null;
    }

    public SerializableAddress getAddress() {
        return address;
    }
}
