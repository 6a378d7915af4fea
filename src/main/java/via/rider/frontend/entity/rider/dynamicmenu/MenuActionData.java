package via.rider.frontend.entity.rider.dynamicmenu;

import java.io.Serializable;

/** Where a menu row leads: an app (by package) or a web page. */
public class MenuActionData implements Serializable {
    private String packageName;
    private String url;

    public String getPackageName() {
        return packageName;
    }

    public String getUrl() {
        return url;
    }
}
