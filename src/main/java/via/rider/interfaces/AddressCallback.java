/*
 * Delivers one AddressEntity to the code that asked for it.
 */
package via.rider.interfaces;

import via.rider.model.AddressEntity;

public interface AddressCallback {
    void onAddress(AddressEntity address);
}
