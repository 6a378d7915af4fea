/*
 * A read-only reply holder with getters and no setters, so its fields are filled by field
 * reflection, as BaseRequest.MAPPER does through its field-only visibility.
 */
package via.rider.frontend.response;

import java.util.List;

import via.rider.frontend.entity.ride.recurring.RecurringOption;
import via.rider.frontend.entity.ride.recurring.TimeslotFormatType;

/**
 * The pickup timeslots offered for a ride (openings in seconds, all of one duration), the repeat
 * options, the operating weekdays (Calendar.DAY_OF_WEEK values), the booking types on offer ("now",
 * "schedule") and the texts of the time selector.
 */
public class PrescheduledTimeslotsResponse {
    private List<Long> timeslotOpeningTs;
    /**
     * Boxed, so it stays null when the reply carries no duration.
     */
    private Integer timeslotDurationSec;
    private TimeslotFormatType timeslotFormatType;
    private List<RecurringOption> seriesTypes;
    private List<Integer> operatingDays;
    private List<String> bookingTypes;
    /**
     * Primitive, so a reply without this member leaves it false.
     */
    private boolean allowEmptyEndDateTimestamp;
    private String prescheduledSelectorCallToAction;
    private String prescheduledSelectorHeader;
    private String prescheduledSelectorSubHeader;
    private String prescheduledSelectionButtonText;

    /**
     * Returns the stored list itself, so changing it changes this response; it is null when the
     * reply has no such member.
     */
    public List<Long> getTimeslotOpeningTs() {
        return timeslotOpeningTs;
    }

    public Integer getTimeslotDurationSec() {
        return timeslotDurationSec;
    }

    public TimeslotFormatType getTimeslotFormatType() {
        return timeslotFormatType;
    }

    public List<RecurringOption> getSeriesTypes() {
        return seriesTypes;
    }

    public List<Integer> getOperatingDays() {
        return operatingDays;
    }

    public List<String> getBookingTypes() {
        return bookingTypes;
    }

    public boolean isAllowEmptyEndDateTimestamp() {
        return allowEmptyEndDateTimestamp;
    }

    public String getPrescheduledSelectorCallToAction() {
        return prescheduledSelectorCallToAction;
    }

    public String getPrescheduledSelectorHeader() {
        return prescheduledSelectorHeader;
    }

    public String getPrescheduledSelectorSubHeader() {
        return prescheduledSelectorSubHeader;
    }

    public String getPrescheduledSelectionButtonText() {
        return prescheduledSelectionButtonText;
    }

    @Override
    public String toString() {
        // Prints only the timeslot count, with a null list counted as 0; three openings give
        // "PrescheduledTimeslotsResponse{3 timeslots}".
        return "PrescheduledTimeslotsResponse{" + (timeslotOpeningTs == null ? 0 : timeslotOpeningTs.size()) + " timeslots}";
    }
}
