package mvvm.core;

/** A one-off command from a view model to its screen (show a dialog, open a screen...). */
public class ViewAction {
    private final String type;
    private final Object payload;

    public ViewAction(String type, Object payload) {
        this.type = type;
        this.payload = payload;
    }

    public String getType() {
        return type;
    }

    public Object getPayload() {
        return payload;
    }
}
