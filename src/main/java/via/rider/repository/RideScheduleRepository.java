package via.rider.repository;

import via.rider.components.timepicker.timeslots.RideSchedule;

/** The schedule being chosen for the ride being booked, shared by the booking screens. */
public class RideScheduleRepository {
    private static final RideScheduleRepository instance = new RideScheduleRepository();
    private RideSchedule rideSchedule;

    public static RideScheduleRepository getInstance() {
        return instance;
    }

    public RideSchedule getRideSchedule() {
        return rideSchedule;
    }

    public void save(RideSchedule rideSchedule) {
        this.rideSchedule = rideSchedule;
    }
}
