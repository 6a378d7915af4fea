/*
 * One shared instance answers connectivity questions against the application context. isConnected
 * delegates to ConnectivityUtils. hasNetworkAccess asks the system about the active network.
 */
package via.rider.fragments;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;

import via.rider.ViaRiderApplication;
import via.rider.infra.utils.ConnectivityUtils;

/** Whether the device is on a network, and whether that network reaches the internet. */
public class ConnectivityChecker {
    private static final ConnectivityChecker instance = new ConnectivityChecker();

    public static ConnectivityChecker getInstance() {
        return instance;
    }

    public boolean isConnected() {
        return ConnectivityUtils.isConnected(ViaRiderApplication.getInstance());
    }

    /**
     * Both checks must pass. INTERNET means the network claims to reach the internet, and
     * VALIDATED means the system has confirmed that it does.
     */
    public boolean hasNetworkAccess() {
        ConnectivityManager manager = (ConnectivityManager) ViaRiderApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the capabilities come back null, and the result is false.
        NetworkCapabilities capabilities = manager.getNetworkCapabilities(manager.getActiveNetwork());
        return capabilities != null && capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                && capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
    }
}
