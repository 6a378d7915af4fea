/*
 * Carries a chosen timeslot from the picker to its listeners, with the repeat fields alongside.
 * The picker in this package fills the time, label, format, offset and series type fields. The
 * recurring end date and days stay null until they are set through their setters.
 */
package via.rider.components.timepicker.timeslots;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import via.rider.frontend.entity.ride.recurring.RecurringType;
import via.rider.frontend.entity.ride.recurring.TimeslotFormatType;

/**
 * A chosen pickup time: the timeslot's start and end, its text, how timeslots are shown, and the
 * repeat (series type, weekdays as Calendar.DAY_OF_WEEK values, end date).
 */
public class RideSchedule implements Serializable, Cloneable {
    private Date startTime;
    /**
     * In schedules made by the picker, this is the start plus the slot length, e.g. a 10:00 start
     * with 900 seconds gives 10:15.
     */
    private Date endTime;
    /**
     * The label the picker shows for the slot.
     */
    private String formattedTime;
    private TimeslotFormatType timeSlotFormatType;
    /**
     * Used for MEDIAN labels, which read the start plus this offset; only a setter is offered.
     */
    private long timeSlotsOffset;
    private RecurringType recurringSeriesType;
    private Date recurringEndDate;
    /**
     * Day numbers as in RecurringRideDaysLayout, Sunday = 1; null when no days were set.
     */
    private List<Integer> recurringDays;

    public Date getStartTime() {
        return startTime;
    }

    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    public Date getEndTime() {
        return endTime;
    }

    public void setEndTime(Date endTime) {
        this.endTime = endTime;
    }

    public String getFormattedTime() {
        return formattedTime;
    }

    public void setFormattedTime(String formattedTime) {
        this.formattedTime = formattedTime;
    }

    public TimeslotFormatType getTimeSlotFormatType() {
        return timeSlotFormatType;
    }

    public void setTimeSlotFormatType(TimeslotFormatType timeSlotFormatType) {
        this.timeSlotFormatType = timeSlotFormatType;
    }

    /** How far (ms) the shown time lies after the timeslot's start. */
    public void setTimeSlotsOffset(long timeSlotsOffset) {
        this.timeSlotsOffset = timeSlotsOffset;
    }

    public RecurringType getRecurringSeriesType() {
        return recurringSeriesType;
    }

    public void setRecurringSeriesType(RecurringType recurringSeriesType) {
        this.recurringSeriesType = recurringSeriesType;
    }

    public Date getRecurringEndDate() {
        return recurringEndDate;
    }

    public void setRecurringEndDate(Date recurringEndDate) {
        this.recurringEndDate = recurringEndDate;
    }

    public List<Integer> getRecurringDays() {
        return recurringDays;
    }

    public void setRecurringDays(List<Integer> recurringDays) {
        this.recurringDays = recurringDays;
    }

    @Override
    public RideSchedule clone() {
        try {
            // Object.clone copies the fields one by one, so both schedules share the same Date
            // objects.
            RideSchedule copy = (RideSchedule) super.clone();
            // The list is copied so editing the copy's days leaves the original's list untouched.
            copy.recurringDays = recurringDays == null ? null : new ArrayList<>(recurringDays);
            return copy;
        } catch (CloneNotSupportedException e) {
            // Cannot happen, since this class implements Cloneable.
            throw new AssertionError(e);
        }
    }

    @Override
    public String toString() {
        // Leaves out the label, format, offset and days.
        return "RideSchedule{" + startTime + " - " + endTime + ", " + recurringSeriesType + " until " + recurringEndDate + '}';
    }
}
