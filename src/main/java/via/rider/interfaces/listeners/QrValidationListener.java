package via.rider.interfaces.listeners;

/** Hears whether a boarding code was accepted. */
public interface QrValidationListener {
    void onValidationResult(boolean isValid);
}
