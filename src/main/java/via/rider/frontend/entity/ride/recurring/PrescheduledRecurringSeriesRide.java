/*
 * Identifies one ride by its own id, its series id and its time window. The window is the
 * first-opening and closing timestamps taken from the details. Two objects with the same ids but
 * different times are therefore unequal, and hash sets and maps treat them as different entries.
 */
package via.rider.frontend.entity.ride.recurring;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

/** One ride of a series; equal to the same ride (ids) at the same time (an edited ride differs from its old version). */
public class PrescheduledRecurringSeriesRide implements Serializable {
    private Long id;
    private PrescheduledRecurringSeriesRideDetails prescheduledRecurringSeriesRideDetails;
    private Long seriesId;

    public PrescheduledRecurringSeriesRide() {
    }

    public PrescheduledRecurringSeriesRide(Long id, PrescheduledRecurringSeriesRideDetails details, Long seriesId) {
        this.id = id;
        this.prescheduledRecurringSeriesRideDetails = details;
        this.seriesId = seriesId;
    }

    public Long getId() {
        return id;
    }

    public PrescheduledRecurringSeriesRideDetails getPrescheduledRecurringSeriesRideDetails() {
        return prescheduledRecurringSeriesRideDetails;
    }

    public Long getSeriesId() {
        return seriesId;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof PrescheduledRecurringSeriesRide)) return false;
        PrescheduledRecurringSeriesRide other = (PrescheduledRecurringSeriesRide) o;
        // Objects.equals lets null ids match, and the window lists compare element by element. For
        // example, ride 5 of series 2 with window [1000, 1900] is not equal to ride 5 of series 2
        // with window [1000, 2000].
        return Objects.equals(id, other.id) && Objects.equals(seriesId, other.seriesId) && Objects.equals(window(), other.window());
    }

    private List<Long> window() {
        PrescheduledRecurringSeriesRideDetails details = prescheduledRecurringSeriesRideDetails;
        // With no details, the window is null. Two detail-less rides with matching ids are then
        // equal, but such a ride never equals one that has details.
        return details == null ? null : Arrays.asList(details.getFirstOpeningTimeSlotsTs(), details.getClosingTimeSlotsTs());
    }

    @Override
    public int hashCode() {
        // Hashes the same three values equals compares, so equal rides always share a hash.
        return Objects.hash(id, seriesId, window());
    }

    @Override
    public String toString() {
        // Leaves out the window, so two unequal rides can print identically.
        return "PrescheduledRecurringSeriesRide{id=" + id + ", seriesId=" + seriesId + '}';
    }
}
