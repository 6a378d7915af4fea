package via.rider.components.timepicker.timeslots;

/** A scheduler with recurring-ride days: it follows the picker's schedule changes. */
public interface RecurringDaysListener extends ScheduleChangeListener {
}
