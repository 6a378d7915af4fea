/*
 * Records, for one rider id, whether the waive-surcharge threshold hint has already been shown.
 * The no-argument constructor leaves the id at 0 and the flag false.
 */
package via.rider.model;

import java.io.Serializable;

/** The hints a rider has seen on this device. */
public class SerializableUserHelpInfo implements Serializable {
    private long riderId;
    /**
     * Starts false in both constructors and changes only through the setter.
     */
    private boolean waiveSurchargeThresholdShown;

    public SerializableUserHelpInfo() {
    }

    /**
     * The flag stays false here, so the hint counts as not yet shown for this rider.
     */
    public SerializableUserHelpInfo(long riderId) {
        this.riderId = riderId;
    }

    public long getRiderId() {
        return riderId;
    }

    public boolean getWaiveSurchargeThresholdShown() {
        return waiveSurchargeThresholdShown;
    }

    public void setWaiveSurchargeThresholdShown(boolean waiveSurchargeThresholdShown) {
        this.waiveSurchargeThresholdShown = waiveSurchargeThresholdShown;
    }
}
