package via.rider.components.timepicker.timeslots;

import androidx.annotation.Nullable;

/** Hears the rider's choices on the time picker: a new schedule (null for "now"), and the first scroll. */
public interface ScheduleChangeListener {
    void onScheduleChanged(@Nullable RideSchedule schedule);

    default void onTimetableOpened() {
    }
}
