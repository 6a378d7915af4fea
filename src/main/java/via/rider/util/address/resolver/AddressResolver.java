package via.rider.util.address.resolver;

import via.rider.model.AddressType;

/** The address a screen currently shows for a type of address. */
public interface AddressResolver {
    String getCurrentAddress(AddressType type);
}
