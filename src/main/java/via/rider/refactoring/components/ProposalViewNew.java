/*
 * Shows the proposals panel from a ProposalViewModel: render refreshes the proposal list and, when
 * a preschedule model is present, the scheduler. Row clicks and the zoom button report back to the
 * view model, so setViewModel must come before the rider can click. setProposalTimerAction drives
 * an expiry countdown that is separate from render; it runs the action's callback when the
 * supplied seconds run out, unless a newer action has replaced it. The scheduler's chosen tab goes
 * to PreschedulingTimeslotsRepository, and its tab colour recolours the primary button.
 */
package via.rider.refactoring.components;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingUtil;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import bubble.dan.R;
import via.rider.bindings.ProposalsFragmentBinding;
import via.rider.components.timepicker.ProposalPreschedulingView;
import via.rider.components.tracking.BookingFlowTrackingStep;
import via.rider.frontend.entity.ride.ProposalRide;
import via.rider.frontend.entity.ride.RideSupplier;
import via.rider.frontend.response.PrescheduledTimeslotsResponse;
import via.rider.repository.PreschedulingTimeslotsRepository;
import via.rider.viewmodel.PrescheduleViewModel;
import via.rider.viewmodel.ProposalViewModel;
import via.statemachine.utils.Supplier;

/**
 * The proposals panel over the map: the list of proposals, the book button, the loading spinner, and the
 * scheduler that picks a pickup time for later from the timeslots.
 */
public class ProposalViewNew extends ViewModelLayout<ProposalViewModel> {
    /** When the shown proposals expire: the supplier gives the seconds left, the action runs at expiry. */
    public static class ProposalTimerAction {
        /**
         * Asked once, when the action is set; a null result means no countdown.
         */
        final Supplier<Double> secondsToExpiry;
        final Runnable onExpired;

        public ProposalTimerAction(Supplier<Double> secondsToExpiry, Runnable onExpired) {
            this.secondsToExpiry = secondsToExpiry;
            this.onExpired = onExpired;
        }
    }

    private final ProposalsFragmentBinding binding;
    /**
     * Created once and reused; each render feeds it fresh data.
     */
    private final ProposalsAdapter adapter = new ProposalsAdapter();
    private ProposalTimerAction timerAction;
    private CountDownTimer timer;
    /**
     * Compared by reference, so the same object is never loaded into the tabs twice, but a new
     * equal object is loaded again.
     */
    private PrescheduledTimeslotsResponse shownTimeslots;
    /**
     * The last loading flag sent to the scheduler, so setLoading is called only when the flag
     * changes.
     */
    private boolean schedulerLoading;

    public ProposalViewNew(Context context, AttributeSet attrs) {
        super(context, attrs);
        binding = DataBindingUtil.inflate(LayoutInflater.from(context), R.layout.proposals_fragment, this, true);
        // Without a lifecycle owner the binding would not follow its LiveData; only a context that
        // is a LifecycleOwner provides one.
        if (context instanceof LifecycleOwner) binding.setLifecycleOwner((LifecycleOwner) context);
        RecyclerView list = binding.prescheduleInclude.proposalsRecycler;
        list.setLayoutManager(new LinearLayoutManager(context));
        list.setAdapter(adapter);
        // getViewModel is read at click time, so setViewModel must have been called by then.
        binding.proposalZoomButton.setOnClickListener(v -> getViewModel().onZoomClick());
        binding.preschedulingView.setOnTabColorChanged(new ProposalPreschedulingView.TabColorListener() {
            @Override
            public void onTabTimeslotsChanged(String timeslotsMethod, PrescheduledTimeslotsResponse timeslotsResponse) {
                // Only the chosen method is stored; the timeslots response passed with it is not
                // used here.
                PreschedulingTimeslotsRepository.getInstance().setSelectedTimeslotMethod(timeslotsMethod);
            }

            @Override
            public void onTabColorChanged(int color) {
                binding.primaryButton.setBackgroundResource(color);
            }
        });
    }

    @Override
    @SuppressWarnings("unchecked")
    public void setViewModel(LiveData<ProposalViewModel> liveData) {
        super.setViewModel(liveData);
        // The cast expects the caller to pass a MutableLiveData, which is the type the binding's
        // setter takes.
        binding.setProposalViewModel((MutableLiveData<ProposalViewModel>) liveData);
        if (getViewModel() != null) binding.setPrescheduleViewModel(getViewModel().getPrescheduleViewModel());
    }

    @Override
    protected void render(ProposalViewModel viewModel) {
        adapter.update(viewModel.getProposals(), viewModel.getSelectedIndex());
        // Either the LiveData or its value may be absent; in that case the scheduler is left as it
        // was.
        PrescheduleViewModel preschedule = viewModel.getPrescheduleViewModel() == null ? null : viewModel.getPrescheduleViewModel().getValue();
        if (preschedule != null) renderScheduler(preschedule);
    }

    /** The scheduler loads each new set of timeslots into its tabs once, and shows its loader until they come. */
    private void renderScheduler(PrescheduleViewModel preschedule) {
        PrescheduledTimeslotsResponse timeslots = preschedule.getTimeslots();
        // Loading means the scheduler is visible but has no timeslots yet. For example, visible
        // with null timeslots turns the loader on, and the timeslots arriving turn it off.
        boolean loading = preschedule.getPreschedulingViewVisibility() == VISIBLE && timeslots == null;
        if (loading != schedulerLoading) {
            schedulerLoading = loading;
            binding.preschedulingView.setLoading(loading);
        }
        // The early return comes after the loader update, so a render with unchanged timeslots
        // touches only the loader.
        if (timeslots == shownTimeslots) return;
        shownTimeslots = timeslots;
        // A change to null only forgets the old timeslots; the tabs are reloaded only for a
        // non-null set.
        if (timeslots != null) {
            binding.preschedulingView.loadTimeslotTabs(null, null);
            binding.preschedulingView.showWithStep(false, false, true, BookingFlowTrackingStep.SCHEDULE);
        }
    }

    public void refresh() {
        binding.invalidateAll();
        // After the bindings re-run, render also updates the adapter and the scheduler from the
        // current model.
        if (getViewModel() != null) render(getViewModel());
    }

    /** A new action restarts the expiry countdown; null stops it. */
    public void setProposalTimerAction(ProposalTimerAction action) {
        // The same action, compared by reference, keeps its running countdown, so setting it again
        // does not restart the timer.
        if (action == timerAction) return;
        timerAction = action;
        // The previous timer is cancelled before a new one starts, so at most one countdown runs.
        if (timer != null) timer.cancel();
        timer = null;
        Double seconds = action == null ? null : action.secondsToExpiry.get();
        if (seconds == null) return;
        // Seconds become milliseconds, truncated: 12.5 seconds gives a 12500 ms timer. The
        // once-a-second ticks do nothing.
        timer = new CountDownTimer((long) (seconds * 1000), 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                // Runs the action only if it is still the current one, so a timer finishing just
                // after a replacement does not run the old action.
                if (timerAction == action) action.onExpired.run();
            }
        }.start();
    }

    /** Where the panel's top is, from the bottom: the map's buttons stay above it. */
    public int getSupportButtonPosition() {
        // Gives 0 unless the panel is VISIBLE, so the map's buttons are not pushed up by a hidden
        // panel.
        return getVisibility() == VISIBLE ? getHeight() : 0;
    }

    private class ProposalsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private List<ProposalRide> proposals = new ArrayList<>();
        /**
         * -1 marks no row as selected.
         */
        private int selected = -1;

        void update(List<ProposalRide> list, int selectedIndex) {
            proposals = list;
            selected = selectedIndex;
            // Every row is rebound, because moving the highlight needs both the old and the new
            // selected rows redrawn.
            notifyDataSetChanged();
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.proposal_item, parent, false)) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            ProposalRide ride = proposals.get(position);
            View row = holder.itemView;
            ((TextView) row.findViewById(R.id.tvProposalTitle)).setText(ride.getRideSupplier() == RideSupplier.SHARED_TAXI
                    ? R.string.proposal_shared_taxi : R.string.proposal_shared_ride);
            ((TextView) row.findViewById(R.id.tvProposalEta)).setText(getContext().getString(R.string.proposal_eta,
                    ride.getProposal().getPickupEtaMinutes()));
            ((TextView) row.findViewById(R.id.tvProposalPrice)).setText(ProposalViewModel.formatPrice(ride.getProposal()));
            // The selected state lets the row's background mark the chosen proposal.
            row.setSelected(position == selected);
            // The position is read when the row is clicked rather than when it was bound, so the
            // view model gets the row's current place in the list.
            row.setOnClickListener(v -> getViewModel().onProposalClick(holder.getAdapterPosition()));
        }

        @Override
        public int getItemCount() {
            return proposals.size();
        }
    }
}
