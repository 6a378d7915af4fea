/*
 * Holds one ride's scheduling and display data. firstOpeningTimeSlotsTs and closingTimeSlotsTs
 * form the window that PrescheduledRecurringSeriesRide compares in equals and hashCode, so
 * changing either one changes that ride's identity. The constructor stores each argument as given,
 * including the displayTime list reference. The getters hand back those same objects, so changes
 * made through them show up everywhere the details are shared.
 */
package via.rider.frontend.entity.ride.recurring;

import java.io.Serializable;
import java.util.List;

import via.rider.frontend.entity.ride.RideStop;

/**
 * A ride's time window (the first timeslot's opening and the closing, in seconds) and how it is shown:
 * timeslot method ("departure"/"arrival"), display times, assigned stops, cost and display status type.
 */
public class PrescheduledRecurringSeriesRideDetails implements Serializable {
    /**
     * Boxed and nullable, and it is the first element of the ride's identity window.
     */
    private Long firstOpeningTimeSlotsTs;
    /**
     * The second element of the identity window.
     */
    private Long closingTimeSlotsTs;
    private String timeslotMethod;
    private List<DisplayTime> displayTime;
    private RideStop pickup;
    private RideStop dropoff;
    /**
     * Kept as text, not as a number.
     */
    private String rideCost;
    private String displayStatus;

    /**
     * Leaves every field null, which makes the window [null, null].
     */
    public PrescheduledRecurringSeriesRideDetails() {
    }

    /**
     * The two Long timestamps come first and are adjacent, so swapping them still compiles but
     * reverses the window. Likewise, several adjacent String parameters can be mixed up without
     * any error.
     */
    public PrescheduledRecurringSeriesRideDetails(Long firstOpeningTimeSlotsTs, Long closingTimeSlotsTs, String timeslotMethod,
                                                  List<DisplayTime> displayTime, RideStop pickup, RideStop dropoff,
                                                  String rideCost, String displayStatus) {
        this.firstOpeningTimeSlotsTs = firstOpeningTimeSlotsTs;
        this.closingTimeSlotsTs = closingTimeSlotsTs;
        this.timeslotMethod = timeslotMethod;
        this.displayTime = displayTime;
        this.pickup = pickup;
        this.dropoff = dropoff;
        this.rideCost = rideCost;
        this.displayStatus = displayStatus;
    }

    public Long getFirstOpeningTimeSlotsTs() {
        return firstOpeningTimeSlotsTs;
    }

    public Long getClosingTimeSlotsTs() {
        return closingTimeSlotsTs;
    }

    public String getTimeslotMethod() {
        return timeslotMethod;
    }

    /**
     * Returns the stored list itself, not a copy.
     */
    public List<DisplayTime> getDisplayTime() {
        return displayTime;
    }

    public RideStop getPickup() {
        return pickup;
    }

    public RideStop getDropoff() {
        return dropoff;
    }

    public String getRideCost() {
        return rideCost;
    }

    public String getDisplayStatus() {
        return displayStatus;
    }
}
