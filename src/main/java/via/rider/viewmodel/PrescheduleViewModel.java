package via.rider.viewmodel;

import android.text.TextUtils;
import android.view.View;

import bubble.dan.R;
import via.rider.components.timepicker.timeslots.RideSchedule;
import via.rider.frontend.response.PrescheduledTimeslotsResponse;
import via.rider.repository.PreschedulingTimeslotsRepository;
import via.rider.repository.RideScheduleRepository;
import via.rider.statemachine.events.proposal.ClickAcceptProposalEvent;
import via.rider.statemachine.events.proposal.preschedule.ClickSetPickupTimeEvent;
import via.rider.statemachine.states.proposal.preschedule.PrescheduleTimeslotsState;
import via.rider.statemachine.states.proposal.preschedule.RequestingValidatePrescheduledRideState;

/**
 * The schedule-for-later controls of the proposals panel: the scheduler shows while the rider picks a
 * pickup time and repeat (and while that time is checked), its button takes the picked time, and the
 * confirm button books the proposal picked for that time.
 */
public class PrescheduleViewModel extends RiderViewModel {
    boolean isPicking() {
        return getState() instanceof PrescheduleTimeslotsState || getState() instanceof RequestingValidatePrescheduledRideState;
    }

    /** The timeslots the scheduler shows; null until they arrive. */
    public PrescheduledTimeslotsResponse getTimeslots() {
        return isPicking() ? PreschedulingTimeslotsRepository.getInstance().getTimeslotsFor("") : null;
    }

    public int getPrimaryButtonVisibility() {
        return isPicking() ? View.VISIBLE : View.GONE;
    }

    public int getPreschedulingViewVisibility() {
        return isPicking() ? View.VISIBLE : View.GONE;
    }

    /** The backend's text for the button, else "Set pickup time". */
    public String getPrimaryButtonText() {
        PrescheduledTimeslotsResponse timeslots = getTimeslots();
        return timeslots != null && !TextUtils.isEmpty(timeslots.getPrescheduledSelectionButtonText())
                ? timeslots.getPrescheduledSelectionButtonText() : getString(R.string.scheduler_set_time_btn);
    }

    /** The time and repeat picked in the scheduler (which keeps them in the RideScheduleRepository). */
    public void onPrimaryButtonClick(View view) {
        RideSchedule schedule = RideScheduleRepository.getInstance().getRideSchedule();
        dispatch(ClickSetPickupTimeEvent.class, schedule == null ? null : schedule.clone());
    }

    public void onConfirmButtonClick(View view) {
        dispatch(ClickAcceptProposalEvent.class, null);
    }
}
