package via.rider.frontend.entity.rider.dynamicmenu;

import java.util.List;

/** The configured side menu: its rows, and a version that changes when they do. */
public class MenuMetadata {
    private int version;
    private List<MenuItem> items;

    public int getVersion() {
        return version;
    }

    public List<MenuItem> getItems() {
        return items;
    }
}
