package via.rider.eventbus.event;

import via.rider.model.SerializableAddress;
import via.rider.repository.entities.PoiEntity;

/** An address the rider chose from the suggestions (where it came from is not kept: nothing reads it). */
public class AddressSelectedEvent {
    private final SerializableAddress address;

    public AddressSelectedEvent(SerializableAddress address, int favoriteId, boolean favorite, boolean place, boolean fromSearch,
                                String searchText, PoiEntity poi) {
        this.address = address;
    }

    public boolean hasAddress() {
        return address != null;
    }

    public SerializableAddress getAddress() {
        return address;
    }
}
