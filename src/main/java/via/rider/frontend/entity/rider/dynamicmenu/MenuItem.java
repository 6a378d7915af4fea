package via.rider.frontend.entity.rider.dynamicmenu;

import java.io.Serializable;

/** A row of the side menu as the service configures it: label, icon, and what it opens. */
public class MenuItem implements Serializable {
    private String type;
    private String label;
    private String iconUrlToDownload;
    private boolean tintable;
    private MenuActionData actionData;

    public MenuItem() {
    }

    public MenuItem(String type, String label) {
        this.type = type;
        this.label = label;
        this.tintable = true;
    }

    public String getType() {
        return type;
    }

    public String getLabel() {
        return label;
    }

    public String getIconUrlToDownload() {
        return iconUrlToDownload;
    }

    public boolean isTintable() {
        return tintable;
    }

    public MenuActionData getActionData() {
        return actionData;
    }
}
