package via.rider.listeners;

/** Hears whether the Google API client is connected once a screen's session data may load. */
public interface ApiClientConnectionListener {
    void onResult(boolean connected);
}
