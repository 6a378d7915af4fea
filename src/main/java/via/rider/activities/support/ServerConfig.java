package via.rider.activities.support;

import bubble.dan.R;
import via.rider.ViaRiderApplication;

public class ServerConfig {
    /** The rider backend's address (the server base URL setting). */
    public static String getServerUrl() {
        return ViaRiderApplication.getInstance().getString(R.string.default_server_base_url);
    }
}
