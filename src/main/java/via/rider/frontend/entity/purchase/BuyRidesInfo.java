/*
 * Holds three server-given texts for the auto-refill part of the ride credit screen: a header, a
 * subheader and a confirmation. There are only getters, and each value is null if unset.
 */
package via.rider.frontend.entity.purchase;

import java.io.Serializable;

/** The texts of the ride credit screen's auto-refill part. */
public class BuyRidesInfo implements Serializable {
    private String autorefillHeader;
    private String autorefillSubHeader;
    private String autorefillConfirmationText;

    public String getAutorefillHeader() {
        return autorefillHeader;
    }

    public String getAutorefillSubHeader() {
        return autorefillSubHeader;
    }

    public String getAutorefillConfirmationText() {
        return autorefillConfirmationText;
    }
}
