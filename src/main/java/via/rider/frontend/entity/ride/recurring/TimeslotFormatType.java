package via.rider.frontend.entity.ride.recurring;

/** How a timeslot is shown: by its middle (MEDIAN) or by its start and end (START_TIME). */
public enum TimeslotFormatType {
    MEDIAN, START_TIME
}
