package via.rider.eventbus.event;

/** The boarding-code scan popup opened (true) or closed. */
public class ScanPopupVisibilityEvent {
    private final boolean visible;

    public ScanPopupVisibilityEvent(boolean visible) {
        this.visible = visible;
    }
}
