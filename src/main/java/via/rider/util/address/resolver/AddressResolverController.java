/*
 * Hands each lookup to a GoogleAddressFinder built once from the context and config. Results and
 * errors go straight to the caller's callbacks.
 */
package via.rider.util.address.resolver;

import android.content.Context;

import via.rider.util.address.finder.AddressFinder;
import via.rider.util.address.finder.AddressResultCallback;
import via.rider.util.address.finder.ErrorCallback;
import via.rider.util.address.finder.google.GoogleAddressFinder;

/** Looks addresses up with Google's geocoding, always asking for a fresh answer. */
public class AddressResolverController {
    private final AddressFinder finder;

    public AddressResolverController(Context context, AddressResolverConfig config) {
        finder = new GoogleAddressFinder(context, config);
    }

    public void resolve(AddressResolveRequest request, AddressResultCallback callback, ErrorCallback errorCallback) {
        // The trailing false is the same for every request.
        finder.findAddress(request, callback, errorCallback, false);
    }
}
