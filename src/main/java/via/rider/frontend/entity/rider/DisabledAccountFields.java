package via.rider.frontend.entity.rider;

import java.io.Serializable;

/** An account field the rider may not edit ("first_name", "phone"...), and why. */
public class DisabledAccountFields implements Serializable {
    private String key;
    private String explanationText;

    public String getKey() {
        return key;
    }

    public String getExplanationText() {
        return explanationText;
    }
}
