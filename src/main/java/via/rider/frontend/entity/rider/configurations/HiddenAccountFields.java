package via.rider.frontend.entity.rider.configurations;

import java.io.Serializable;

/** An account field the app does not show ("first_name", "phone"...). */
public class HiddenAccountFields implements Serializable {
    private String key;

    public String getKey() {
        return key;
    }
}
