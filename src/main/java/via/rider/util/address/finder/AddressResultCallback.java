/*
 * Callback that receives the address a finder resolves; the result may be null.
 */
package via.rider.util.address.finder;

import via.rider.util.address.resolver.AddressResult;

public interface AddressResultCallback {
    void onAddressFound(AddressResult result);
}
