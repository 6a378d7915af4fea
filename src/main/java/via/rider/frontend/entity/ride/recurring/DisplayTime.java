package via.rider.frontend.entity.ride.recurring;

import java.io.Serializable;

/** A time window shown on a ride (e.g. "Pickup 10:00 - 10:15"); timestamps in seconds. */
public class DisplayTime implements Serializable {
    private String prefix;
    private Long openingTimeSlotsTs;
    private Long closingTimeSlotsTs;

    public String getPrefix() {
        return prefix;
    }

    public Long getOpeningTimeSlotsTs() {
        return openingTimeSlotsTs;
    }

    public Long getClosingTimeSlotsTs() {
        return closingTimeSlotsTs;
    }
}
