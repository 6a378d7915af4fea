package via.rider.frontend.entity.ride.recurring;

import java.io.Serializable;
import java.util.Objects;

/** A series of prescheduled rides (one ride, or a daily or weekly repeat); equal by id. */
public class PrescheduledRecurringSeries implements Serializable {
    private Long id;
    private PrescheduledRecurringSeriesDetails prescheduledRecurringSeriesDetails;
    private int ridesNumber;

    public Long getId() {
        return id;
    }

    public PrescheduledRecurringSeriesDetails getPrescheduledRecurringSeriesDetails() {
        return prescheduledRecurringSeriesDetails;
    }

    /** How many rides of the series are still ahead. */
    public int getRidesNumber() {
        return ridesNumber;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof PrescheduledRecurringSeries && Objects.equals(id, ((PrescheduledRecurringSeries) o).id);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(id);
    }

    @Override
    public String toString() {
        return "PrescheduledRecurringSeries{id=" + id + ", ridesNumber=" + ridesNumber + '}';
    }
}
