package via.rider.util.address.resolver;

import via.rider.model.AddressEntity;

/** The address found for a lookup, or the default text given in its place. */
public class AddressResult {
    private final AddressEntity addressEntity;

    public AddressResult(String address) {
        this(new AddressEntity(address));
    }

    public AddressResult(AddressEntity addressEntity) {
        this.addressEntity = addressEntity;
    }

    public AddressEntity getAddressEntity() {
        return addressEntity;
    }

    @Override
    public String toString() {
        return "AddressResult{" + addressEntity + "}";
    }
}
