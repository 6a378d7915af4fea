/*
 * Holds one address text for a place and can be serialized. The no-argument constructor leaves the
 * text null.
 */
package via.rider.model;

import java.io.Serializable;

/** A resolved address: the text shown for a place. */
public class AddressEntity implements Serializable {
    private String defaultAddress;

    public AddressEntity() {
    }

    public AddressEntity(String defaultAddress) {
        this.defaultAddress = defaultAddress;
    }

    public String getDefaultAddress() {
        return defaultAddress;
    }

    @Override
    public String toString() {
        // Prints the text inside braces; a null address shows as null.
        return "AddressEntity{" + defaultAddress + "}";
    }
}
