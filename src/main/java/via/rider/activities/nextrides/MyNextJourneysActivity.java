/*
 * Shows the rider's upcoming prescheduled and recurring rides as a list or a calendar, and keeps
 * them fresh while the screen is visible. onStart schedules a once-a-minute task on a one-thread
 * executor; each run hops to the main thread and sends a heartbeat, and both the heartbeat's
 * success and error callbacks then fetch the rides. The rides response creates or refreshes the
 * adapter, the empty state, the pricing footer, the status legend and the tab bar. Two check boxes
 * act as exclusive tabs that switch the calendar and the adapter's date filter. Cancel and edit
 * requests arrive from the adapter, go through dialogs or the schedule picker, and update the
 * adapter locally.
 */
package via.rider.activities.nextrides;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import bubble.dan.R;
import via.rider.ViaRiderApplication;
import via.rider.activities.BaseRiderActivity;
import via.rider.activities.SchedulePickerActivity;
import via.rider.adapters.PrescheduledRecurringRidesAdapter;
import via.rider.analytics.enums.AccessFromScreenEnum;
import via.rider.analytics.logs.preschedule.PrescheduleAnalyticsLog;
import via.rider.components.CustomButton;
import via.rider.components.CustomTextView;
import via.rider.components.calendar.RidesCalendar;
import via.rider.components.timepicker.timeslots.RideSchedule;
import via.rider.dialog.EditSeriesScopeDialog;
import via.rider.eventbus.event.JourneysCountEvent;
import via.rider.eventbus.event.RideCancelledEvent;
import via.rider.frontend.entity.auth.WhoAmI;
import via.rider.frontend.entity.ride.RideDetails;
import via.rider.frontend.entity.ride.RideStatus;
import via.rider.frontend.entity.ride.recurring.NextRidesVisibleTab;
import via.rider.frontend.entity.ride.recurring.PrescheduledRecurringSeries;
import via.rider.frontend.entity.ride.recurring.PrescheduledRecurringSeriesRide;
import via.rider.frontend.entity.ride.recurring.DisplayStatusInfo;
import via.rider.frontend.error.PrescheduledRideStatusError;
import via.rider.frontend.request.CancelPrescheduledRecurringSeriesRideRequest;
import via.rider.frontend.request.PrescheduledRidesRequest;
import via.rider.frontend.response.CancelPrescheduledRecurringSeriesRideResponse;
import via.rider.frontend.response.HeartBeatResponse;
import via.rider.frontend.response.PrescheduledRecurringSeriesRidesResponse;
import via.rider.tracking.AnalyticsTracker;
import via.rider.infra.analytics.AnalyticsLogger;
import via.rider.infra.frontend.error.APIError;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.model.RequestFailureInvestigation;
import via.rider.infra.utils.AccessibilityUtils;
import via.rider.infra.utils.ActivityUtil;
import via.rider.infra.utils.ConnectivityUtils;
import via.rider.infra.utils.ListUtils;
import via.rider.infra.utils.ObjectUtils;
import via.rider.infra.utils.Optional;
import via.rider.listeners.CalendarListener;
import via.rider.managers.SessionManager;
import via.rider.repository.RideProposalRepository;
import via.rider.repository.RiderConfigurationRepository;
import via.rider.util.DateTextUtils;
import via.rider.util.DateFormatUtils;
import via.rider.util.DialogUtils;

public class MyNextJourneysActivity extends BaseRiderActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, CalendarListener, PrescheduledRecurringRidesAdapter.RideListener
{
    private static final ViaLogger logger = ViaLogger.getLogger(MyNextJourneysActivity.class);

    /**
     * Request codes that onActivityResult switches on; EDIT_RIDE_REQUEST_CODE is passed when
     * onEditRide launches the schedule picker.
     */
    private static final int EDIT_RIDE_REQUEST_CODE = 11;
    private static final int SELECT_TIME_FOR_BOOKING_REQUEST_CODE = 13;

    private ScrollView scrollView;
    private LinearLayout contentLayout;
    private LinearLayout emptyContainer;
    private CustomTextView schedulerHeader;
    private CustomTextView schedulerMessage;
    private CustomButton tryItOutButton;
    private View scheduleRideButton;
    private TextView rideDateText;

    private LinearLayout bottomLayout;
    private CustomTextView pricingMessageView;
    private View bottomFadeView;

    private RecyclerView ridesRecyclerView;
    /**
     * Null until the first successful rides response builds it in updateRidesAdapter; callers
     * check for null and treat it like an empty list.
     */
    @Nullable
    private PrescheduledRecurringRidesAdapter ridesAdapter;

    /**
     * Handle of the periodic refresh task; onStart reassigns it and onStop cancels it.
     */
    private ScheduledFuture heartbeatFuture;
    private RideProposalRepository rideProposalRepository;

    private ViewGroup allRidesContainer;
    private TextView allRidesLabel;
    private CheckBox allRidesCheckBox;
    private View allRidesDivider;

    private LinearLayout dayRidesContainer;
    private TextView dayRidesLabel;
    private CheckBox dayRidesCheckBox;
    private View calendarDivider;

    private RidesCalendar ridesCalendar;
    /**
     * The scheduled task only posts work to the main thread, so one thread is enough. onDestroy
     * shuts it down, and after that it cannot schedule again.
     */
    private ScheduledThreadPoolExecutor updateScheduler = new ScheduledThreadPoolExecutor(1);
    /**
     * One-shot flag: when true, the next heartbeat or rides request shows the full progress
     * overlay and then clears it, so later periodic refreshes update without hiding the content.
     * onStart and retryUpdateJourneys set it back to true.
     */
    private boolean showProgress = true;

    private RelativeLayout progressLayout;

    private View ridesTopShadow;
    private View scheduledRidesBottomShadow;
    /**
     * Date taken from SET_DATE_EXTRA. setDate is used once to pre-filter the new adapter and is
     * then nulled, while hasSetDate stays true and is still passed to the calendar on every
     * onRidesChanged.
     */
    private Date setDate;
    private boolean hasSetDate;
    private MyNextJourneysViewModel viewModel;
    private ViewGroup rideStatusLayout;
    private ViewGroup rideStatusesContainer;
    private View tabsLayout;
    private CustomTextView toolbarTitleView;

    @Override
    protected String getToolbarTitleKey()
    {
        // Key used to look up a configurable toolbar title; the title helpers fall back to string
        // resources when the lookup returns empty.
        return "via.rider.repository.MY_NEXT_JOURNEYS_TOOLBAR_TITLE";
    }

    @Override
    public int getLayoutResId()
    {
        return R.layout.my_next_journeys_activity;
    }

    @Override
    public int getToolbarId()
    {
        return R.id.toolbar;
    }

    @Override
    protected int getNavigationIconRes()
    {
        return R.drawable.ic_back_arrow;
    }

    /**
     * Runs on the main thread after a heartbeat. If the server reports a current ride whose status
     * is set and not CANCELLED, its id is stored, which moves the empty state to the IN_* styles
     * and hides the try button through isDuringProposal.
     */
    private void onHeartbeatResponse(HeartBeatResponse response)
    {
        RideDetails current = response.getCurrentRideDetails();

        if (current != null && current.getRideStatus() != null && !RideStatus.CANCELLED.equals(current.getRideStatus()))
        {
            logger.debug("CHECK_TRY_IT_OUT, status: " + current.getRideStatus());
            logger.debug("CHECK_TRY_IT_OUT, set rideId: " + current.getRideId());
            rideIdStore.save(current.getRideId());
            updateRideListState();
        }

        // The rides request always follows a heartbeat. Exceptions are logged here so a refresh
        // cycle never throws out of the callback.
        try
        {
            requestMyNextJourneys();
        }
        catch (Exception e)
        {
            logger.error("requestHeartbeat requestMyNextJourneys exception", e);
        }
    }

    /**
     * A failed heartbeat still fetches the rides, so the list keeps updating even when the
     * heartbeat endpoint fails.
     */
    private void onHeartbeatError(APIError error)
    {
        try
        {
            logger.debug("CHECK_TRY_IT_OUT, error");
            requestMyNextJourneys();
        }
        catch (Exception e)
        {
            logger.error("requestHeartbeat requestMyNextJourneys exception", e);
        }
    }

    private void onPrescheduledRidesResponse(PrescheduledRecurringSeriesRidesResponse response)
    {
        logger.debug("OnBookPrescheduledRideResponseListener.onResponse() showing scheduled ride details");

        // hide progress if this was an action that showed progress initially
        setProgressVisible(false);

        // Going through HashSet drops entries that are equal by equals/hashCode. The lists passed
        // on carry no order from the response.
        HashSet<PrescheduledRecurringSeriesRide> ridesSet = new HashSet<>(response.getPrescheduledRecurringSeriesRides());
        HashSet<PrescheduledRecurringSeries> seriesSet = new HashSet<>(response.getPrescheduledRecurringSeries());

        List<PrescheduledRecurringSeriesRide> rides = new ArrayList<>(ridesSet);
        List<PrescheduledRecurringSeries> series = new ArrayList<>(seriesSet);

        // The third argument is true when there is no pricing message, which is the case where
        // bottomFadeView is shown below; updateRidesAdapter then pads the list's end by the shadow
        // height instead of the last-item padding.
        updateRidesAdapter(series, rides, TextUtils.isEmpty(response.getPricingMessage()), response.shouldDisableEditRideButton());

        updateRidesEmptyState(series, rides);

        // With a pricing message, the bottom bar and its shadow replace the fade view; without
        // one, the fade view is shown alone.
        if (!TextUtils.isEmpty(response.getPricingMessage()))
        {
            pricingMessageView.setText(response.getPricingMessage());
            bottomLayout.setVisibility(View.VISIBLE);
            bottomFadeView.setVisibility(View.GONE);
            scheduledRidesBottomShadow.setVisibility(View.VISIBLE);
        }
        else
        {
            bottomLayout.setVisibility(View.GONE);
            bottomFadeView.setVisibility(View.VISIBLE);
            scheduledRidesBottomShadow.setVisibility(View.GONE);
        }
        updateDisplayStatuses(response);

        // The view model gets the deduplicated list here; the error path gives it null.
        viewModel.setRides(rides);

        // Tabs are re-applied after every response, so a change in the app configuration takes
        // effect on the next refresh.
        updateVisibleTabs();
    }

    /**
     * Only an existing but empty adapter makes this path refresh the empty state and hide the
     * list; with no adapter yet, the empty state from onCreate stays.
     */
    private void onPrescheduledRidesError(APIError error)
    {
        logger.debug("error: " + error);

        if (ridesAdapter != null && ridesAdapter.getItemCount() <= 0)
        {
            updateRideListState();
            ridesRecyclerView.setVisibility(View.GONE);
        }

        setProgressVisible(false);

        // handleApiError may throw for errors it cannot handle. In that case an error dialog is
        // shown, and its button closes the screen with RESULT_CANCELED.
        try
        {
            handleApiError(error, AccessFromScreenEnum.MyNextJourneys);
        }
        catch (Throwable e)
        {
            showErrorDialog(e, this::finishWithCancel);
        }

        viewModel.setRides(null);
    }

    /**
     * Has the DialogInterface.OnClickListener shape so it can be passed as a method reference to
     * showErrorDialog.
     */
    private void finishWithCancel(DialogInterface dialog, int which)
    {
        setResult(RESULT_CANCELED);
        finish();
    }

    /**
     * Runs on the executor thread. The request and view work in periodicUpdate is posted to the
     * main thread.
     */
    private void runScheduledUpdate()
    {
        logger.debug("schedule update");
        ActivityUtil.runOnMainThread(this::periodicUpdate);
    }

    private void scrollToTop()
    {
        // Posted from onCheckedChanged, so it runs after the calendar has been hidden and laid
        // out.
        scrollView.fullScroll(ScrollView.FOCUS_UP);
    }

    private void scrollToCalendar()
    {
        // Scrolls to the calendar's top edge as measured in its parent. It is posted so it reads
        // getTop after the calendar is made visible.
        scrollView.scrollTo(0, ridesCalendar.getTop());
    }

    /**
     * Exceptions are logged and dropped so one failed refresh does not escape the scheduled
     * callback.
     */
    private void periodicUpdate()
    {
        try
        {
            requestHeartbeat();
        }
        catch (Exception e)
        {
            logger.debug("Exception in periodic update: " + e.getMessage());
        }
    }

    /**
     * Used as the button handler of the ride-status error message. It sets showProgress so the
     * overlay covers the full reload that follows.
     */
    private void retryUpdateJourneys(DialogInterface dialog, int which)
    {
        try
        {
            showProgress = true;
            requestHeartbeat();
        }
        catch (Exception e)
        {
            logger.debug("Exception in update journeys: " + e.getMessage());
        }
    }

    /**
     * updateVisibleTabs evaluates this getter chain through ObjectUtils.resolveOrNull, and a null
     * or empty result there takes the default branch.
     */
    private List<NextRidesVisibleTab> getVisibleTabs()
    {
        return getRiderConfiguration().getAppConfigurationMap().getNextRidesVisibleTabs();
    }

    /**
     * Examples: [RIDE_LIST, CALENDAR] shows the tab bar and forces no tab unless a screen reader
     * is on, which selects the list. [RIDE_LIST] hides the bar and selects the list. [CALENDAR]
     * hides the bar and selects the calendar. Null or empty leaves the bar as it is and selects
     * the list only with a screen reader. Other enum values are ignored by the switch.
     */
    private void updateVisibleTabs()
    {
        List<NextRidesVisibleTab> tabs = ObjectUtils.resolveOrNull(this::getVisibleTabs);
        if (!ListUtils.isEmpty(tabs))
        {
            boolean hasListTab = false;
            boolean hasCalendarTab = false;
            for (NextRidesVisibleTab item : tabs)
            {
                switch (item)
                {
                    case RIDE_LIST:
                        hasListTab = true;
                        break;

                    case CALENDAR:
                        hasCalendarTab = true;
                        break;
                }
            }

            // The tab bar is shown only when both views are allowed, because a single view needs
            // no switching.
            int visibility = hasListTab && hasCalendarTab ? View.VISIBLE : View.GONE;
            tabsLayout.setVisibility(visibility);

            // A screen reader always gets the list view whenever the list tab is allowed, even if
            // the calendar is allowed too.
            if (AccessibilityUtils.isVoiceOverEnabled() && hasListTab)
            {
                allRidesCheckBox.setChecked(true);
            }
            else if (hasListTab && !hasCalendarTab)
            {
                allRidesCheckBox.setChecked(true);
            }
            else if (!hasListTab && hasCalendarTab)
            {
                dayRidesCheckBox.setChecked(true);
            }
        }
        else
        {
            if (AccessibilityUtils.isVoiceOverEnabled())
            {
                allRidesCheckBox.setChecked(true);
            }
        }
    }

    /**
     * Empty-state texts for the four cases of (rider currently has a ride, IN or NOT) by (list or
     * calendar view). The IN_* styles hide the try button and share the default explanation body;
     * applyRideStyle may hide the button in any style.
     */
    private enum TryBookRideStyle
    {
        NOT_IN_RIDE_CALENDAR(R.string.scheduled_rides_no_rides_for_this_day_header, R.string.scheduled_rides_no_rides_for_this_day_body,
                R.string.scheduled_rides_no_rides_for_this_day_try, View.VISIBLE
        ),

        IN_RIDE_CALENDAR(R.string.scheduled_rides_no_rides_for_this_day_header, R.string.scheduled_rides_explanation_in_ride_default,
                R.string.scheduled_rides_try_it_out, View.GONE
        ),

        NOT_IN_RIDE_LIST(R.string.scheduled_rides_no_rides_for_this_day_header_list, R.string.scheduled_rides_no_rides_for_this_day_body_list,
                R.string.scheduled_rides_try_it_out, View.VISIBLE
        ),

        IN_RIDE_LIST(R.string.scheduled_rides_no_rides_for_this_day_header_list, R.string.scheduled_rides_explanation_in_ride_default,
                R.string.scheduled_rides_try_it_out, View.GONE
        );

        private
        @StringRes
        int mHeaderText;
        private
        @StringRes
        int mBodyText;
        private
        @StringRes
        int mButtonText;
        private int mTryButtonVisibility;

        TryBookRideStyle(@StringRes int headerText, @StringRes int bodyText, @StringRes int buttonText, int tryButtonVisibility)
        {
            mHeaderText = headerText;
            mBodyText = bodyText;
            mButtonText = buttonText;
            mTryButtonVisibility = tryButtonVisibility;
        }

        public int getBodyText()
        {
            return mBodyText;
        }

        public int getButtonText()
        {
            return mButtonText;
        }

        public int getHeaderText()
        {
            return mHeaderText;
        }

        public int getTryButtonVisibility()
        {
            return mTryButtonVisibility;
        }
    }

    private void initViewModel()
    {
        // ViewModelProvider scoped to this activity returns the same instance across configuration
        // changes. The origin extra is copied in each time and may be null.
        viewModel = new ViewModelProvider(this).get(MyNextJourneysViewModel.class);
        Intent intent = getIntent();
        if (intent != null)
        {
            viewModel.setOrigin(intent.getStringExtra("via.rider.activities.MyNextJourneysActivity.ORIGIN_EXTRA"));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // All views are looked up here; requests start only in onStart, after viewModel has been
        // set at the end of this method.
        super.onCreate(savedInstanceState);

        toolbarTitleView = toolbar.findViewById(R.id.toolbar_title);
        scheduleRideButton = toolbar.findViewById(R.id.toolbar_schedule_ride);
        // The toolbar button goes through onClick to onTryItOutClick.
        scheduleRideButton.setOnClickListener(this);

        rideProposalRepository = new RideProposalRepository(this);

        scrollView = findViewById(R.id.svMain);
        contentLayout = findViewById(R.id.llMyNextJourneysContent);
        emptyContainer = findViewById(R.id.my_next_journeys_empty_container);
        rideDateText = findViewById(R.id.tvRideDate);

        ridesRecyclerView = findViewById(R.id.prescheduledRides);
        ridesTopShadow = findViewById(R.id.ridesTopShadow);

        progressLayout = findViewById(R.id.progress_layout);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        ridesRecyclerView.setLayoutManager(layoutManager);
        // Shows the top shadow once the list has scrolled at least the shadow's height. For
        // example, if that dimension is 8 px, an offset of 5 hides it and 12 shows it.
        ridesRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener()
        {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy)
            {
                int offset = ridesRecyclerView.computeVerticalScrollOffset();
                int maxOffset = getResources().getDimensionPixelSize(R.dimen.default_top_shadow_height);
                int visibility = offset >= maxOffset ? View.VISIBLE : View.GONE;
                ridesTopShadow.setVisibility(visibility);
            }
        });

        schedulerMessage = findViewById(R.id.tvSchedulerMessage);
        tryItOutButton = findViewById(R.id.tvTryItOut);
        schedulerHeader = findViewById(R.id.tvSchedulerHeader);
        ridesCalendar = findViewById(R.id.cvCalendar);
        ridesCalendar.setDayClickListener(this);
        scheduledRidesBottomShadow = findViewById(R.id.scheduledRidsBottomShadow);

        allRidesDivider = findViewById(R.id.allRidesDivider);
        allRidesContainer = findViewById(R.id.rlAllRides);
        allRidesContainer.setOnClickListener(this);
        allRidesCheckBox = findViewById(R.id.cbCalendarAllRides);
        allRidesLabel = findViewById(R.id.tvCalendarAllRides);

        dayRidesLabel = findViewById(R.id.tvCalendarDayRides);
        calendarDivider = findViewById(R.id.calendarDivider);
        dayRidesContainer = findViewById(R.id.llCalendarDayRides);
        dayRidesContainer.setOnClickListener(this);

        dayRidesCheckBox = findViewById(R.id.cbCalendarDayRides);

        bottomLayout = findViewById(R.id.llBottom);
        pricingMessageView = findViewById(R.id.tvPricingMessage);
        bottomFadeView = findViewById(R.id.bottomFadeView);
        tabsLayout = findViewById(R.id.tabsLayout);

        // The listeners are attached before the day box is checked, so this first setChecked runs
        // onCheckedChanged and applies the calendar tab's full state: calendar shown, labels and
        // descriptions set, scroll posted.
        allRidesCheckBox.setOnCheckedChangeListener(this);
        dayRidesCheckBox.setOnCheckedChangeListener(this);
        dayRidesCheckBox.setChecked(true);

        Intent intent = getIntent();
        if (intent != null && intent.hasExtra("via.rider.activities.MyNextJourneysActivity.SET_DATE_EXTRA"))
        {
            // The extra is milliseconds since the epoch. The current-time default is never used
            // because hasExtra was checked first.
            setDate = new Date(intent.getLongExtra("via.rider.activities.MyNextJourneysActivity.SET_DATE_EXTRA", System.currentTimeMillis()));
            hasSetDate = true;
        }
        // The adapter is still null here, so this shows the empty container in a calendar style
        // until the first response arrives.
        updateRideListState();

        rideStatusLayout = findViewById(R.id.rlRideStatus);
        rideStatusesContainer = findViewById(R.id.llRideStatuses);

        initViewModel();
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        // Every return to the screen shows the overlay and makes the first request after it keep
        // the overlay up.
        showProgress = true;
        setProgressVisible(true);
        // The initial delay is zero, so a heartbeat is posted as soon as the screen starts.
        startScheduledUpdates();
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        // Only the future is cancelled, and the executor stays alive so the next onStart can
        // schedule again. A request already sent may still deliver its callback.
        stopScheduledUpdates();
    }

    @Override
    protected void onDestroy()
    {
        // shutdownNow runs before super.onDestroy and stops the executor for good; no scheduling
        // is attempted after this.
        updateScheduler.shutdownNow();
        super.onDestroy();
    }

    /**
     * Returns RESULT_OK with SET_PICKUP_TIME_EXTRA set to true to the caller and closes, after
     * clearing the inherited isTryItOutPending flag. It is also reached from the toolbar button
     * through onClick.
     */
    public void onTryItOutClick(View view)
    {
        isTryItOutPending = false;
        setResult(RESULT_OK, new Intent().putExtra("via.rider.activities.MyNextJourneysActivity.SET_PICKUP_TIME_EXTRA", true));
        finish();
    }

    private void logCancelClick()
    {
        AnalyticsLogger.logCustomEvent("cancel_preschduled_ride_click");
        AnalyticsTracker.getInstance().trackAnalyticsLog(new PrescheduleAnalyticsLog("cancel"));
    }

    private void logCancelConfirmed()
    {
        AnalyticsLogger.logCustomEvent("cancel_prescheduled_ride_confirmation");
    }

    private void startScheduledUpdates()
    {
        logger.debug("startScheduledUpdates()");
        // Fixed-rate runs of a one-minute period on a single thread never overlap on the executor;
        // each run only posts periodicUpdate to the main thread.
        heartbeatFuture = updateScheduler.scheduleAtFixedRate(
                this::runScheduledUpdate, 0, 1, TimeUnit.MINUTES
        );
    }

    private void stopScheduledUpdates()
    {
        logger.debug("schedule update: shutdown");
        if (heartbeatFuture != null)
        {
            heartbeatFuture.cancel(true);
        }
    }

    /**
     * When offline or signed out, no request is sent and only the overlay is hidden, so whatever
     * content was shown stays. Otherwise the heartbeat's callbacks chain into
     * requestMyNextJourneys.
     */
    private void requestHeartbeat() throws Exception
    {

        if (!ConnectivityUtils.isConnected(this) || !sessionManager.getCredentials().isPresent())
        {
            setProgressVisible(false);
        }
        else
        {
            if (sessionManager.getCredentials().isPresent())
            {
                if (showProgress)
                {
                    setProgressVisible(true);
                }

                // Cleared before the send, so the rides request that follows does not show the
                // overlay again; the overlay stays up until the rides callbacks hide it.
                showProgress = false;
                logger.debug("CHECK_TRY_IT_OUT, requestHeartbeat");
                SessionManager.getInstance().sendHeartBeat(this, getWhoAmI(), true,
                        getClientDetails().getDeviceId(), null, rideProposalRepository.getRideProposalId(), false,
                        new RequestFailureInvestigation(MyNextJourneysActivity.class, "requestHeartbeat"), this::onHeartbeatResponse, this::onHeartbeatError
                );
            }
        }
    }

    private void requestMyNextJourneys() throws Exception
    {
        // Same guard as requestHeartbeat. When this is reached from a heartbeat callback,
        // showProgress is usually already false.
        if (!ConnectivityUtils.isConnected(this) || !sessionManager.getCredentials().isPresent())
        {
            setProgressVisible(false);
        }
        else
        {
            if (showProgress)
            {
                setProgressVisible(true);
            }

            showProgress = false;
            logger.debug("CHECK_TRY_IT_OUT, requestMyNextJourneys");
            new PrescheduledRidesRequest(getWhoAmI(), getClientDetails(), getCityId(), this::onPrescheduledRidesResponse,
                    this::onPrescheduledRidesError
            ).send();
        }
    }

    private void updateToolbarTitle()
    {
        String title = toolbarTitleRepository.getToolbarTitle(getToolbarTitleKey());
        if (!TextUtils.isEmpty(title))
        {
            toolbarTitleView.setText(title);
        }
        else
        {
            toolbarTitleView.setText(getString(R.string.my_next_journeys_title));
        }
    }

    /**
     * Example: a configured title "Upcoming" with 3 rides gives "Upcoming (3)". Without a
     * configured title, the count is formatted into the my_next_journeys_counter_title resource.
     */
    private void updateToolbarTitleWithCount(List<PrescheduledRecurringSeriesRide> rides)
    {
        String title = toolbarTitleRepository.getToolbarTitle(getToolbarTitleKey());
        if (!TextUtils.isEmpty(title) && !ListUtils.isEmpty(rides))
        {
            toolbarTitleView.setText(String.format("%s (%s)", title, rides.size()));
        }
        else
        {
            toolbarTitleView.setText(getString(R.string.my_next_journeys_counter_title, rides.size()));
        }
    }

    private void applyRideStyle(TryBookRideStyle style)
    {
        schedulerHeader.setText(style.getHeaderText());
        schedulerMessage.setText(style.getBodyText());
        tryItOutButton.setText(style.getButtonText());
        // The try button is hidden while the rider is in a ride or proposal, or when prescheduling
        // is turned off; otherwise the style decides.
        tryItOutButton.setVisibility(isDuringProposal() || !featureFlags.allowPreschedulingRides() ? View.GONE : style.getTryButtonVisibility());

        schedulerMessage.setVisibility(featureFlags.allowPreschedulingRides() ? View.VISIBLE : View.GONE);
        scheduleRideButton.setVisibility(View.GONE);
    }

    /**
     * The overlay and the content are always shown exclusively of each other.
     */
    private void setProgressVisible(boolean visible)
    {
        progressLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
        contentLayout.setVisibility(visible ? View.GONE : View.VISIBLE);
    }

    private void updateDisplayStatuses(@NonNull PrescheduledRecurringSeriesRidesResponse response)
    {
        // The status legend needs both the configured status map and the response's statuses; if
        // either is empty, it is hidden.
        HashMap<String, DisplayStatusInfo> configDisplayStatuses = RiderConfigurationRepository.getInstance(this).getDisplayStatusMap();
        List<DisplayStatusInfo> statuses = response.getDisplayStatusInfoList();
        // The view model receives the raw response list, before it is matched against the
        // configuration.
        viewModel.setDisplayStatuses(response.getDisplayStatusInfoList());
        if (configDisplayStatuses == null || configDisplayStatuses.isEmpty() || ListUtils.isEmpty(statuses))
        {
            rideStatusLayout.setVisibility(View.GONE);
        }
        else
        {
            List<DisplayStatusInfo> matchedDisplayStatuses = matchDisplayStatuses(configDisplayStatuses, statuses);
            // Cleared before re-adding so repeated refreshes do not stack duplicate rows.
            rideStatusesContainer.removeAllViews();
            if (!ListUtils.isEmpty(matchedDisplayStatuses))
            {
                // At most two rows are shown, and only rows actually added count toward the limit.
                // Example: matches [A with an unparsable color, B, C] give rows for B and C.
                int maxStatuses = 2;
                int addedStatuses = 0;
                for (DisplayStatusInfo displayStatusInfo : matchedDisplayStatuses)
                {
                    if (addedStatuses >= maxStatuses)
                    {
                        break;
                    }
                    if (addDisplayStatusView(displayStatusInfo))
                    {
                        addedStatuses++;
                    }
                }

                rideStatusLayout.setVisibility(View.VISIBLE);
            }
            else
            {
                rideStatusLayout.setVisibility(View.GONE);
            }
        }
    }

    private void updateRidesEmptyState(List<PrescheduledRecurringSeries> series, List<PrescheduledRecurringSeriesRide> rides)
    {
        // The screen is treated as empty when either the rides or the series are empty. The count
        // posted on the application event bus is 0 in that case and the ride count otherwise.
        if (rides == null || rides.isEmpty() || series == null || series.isEmpty())
        {
            logger.debug("Prescheduled rides from PrescheduledRidesRequest response: count = 0");
            ViaRiderApplication.getInstance().getEventBus().post(new JourneysCountEvent(0));

            updateRideListState();
            ridesRecyclerView.setVisibility(View.GONE);
            toolbarTitleView.setText(R.string.my_next_journeys_title);
        }
        else
        {
            logger.debug("Prescheduled rides from PrescheduledRidesRequest response: count = " + rides.size());
            ViaRiderApplication.getInstance().getEventBus().post(new JourneysCountEvent(rides.size()));

            if (rides.size() > 0)
            {
                updateToolbarTitleWithCount(rides);
            }
            else
            {
                updateToolbarTitle();
            }

            updateRideListState();
            ridesRecyclerView.setVisibility(View.VISIBLE);
        }

    }

    /**
     * The confirm path for a single ride; it logs the confirmation and cancels only this ride.
     */
    private void onCancelRideConfirmed(PrescheduledRecurringSeries series, PrescheduledRecurringSeriesRide ride,
            DialogInterface dialogInterface, int i
    )
    {
        logger.debug("onRideCancelClick: cancel single event: yes click: series = " + series + " ride = " + ride);
        logCancelConfirmed();
        cancelRide(series, ride, /* cancelAll = */false);
    }

    private void cancelRide(
            @NonNull PrescheduledRecurringSeries series, @NonNull PrescheduledRecurringSeriesRide ride, boolean cancelAll
    )
    {
        // The overlay is shown before the checks. The response and error callbacks are what hide
        // it again.
        progressLayout.setVisibility(View.VISIBLE);
        Optional<WhoAmI> credentialsOptional = sessionManager.getCredentials();
        if (ride != null && credentialsOptional.isPresent() && ConnectivityUtils.isConnected(getBaseContext()))
        {
            // cancelAll goes to the server with the ride id, and onCancelRideResponse uses the
            // same flag to remove either the whole series or just the ride from the adapter.
            CancelPrescheduledRecurringSeriesRideRequest request = new CancelPrescheduledRecurringSeriesRideRequest(credentialsOptional.get(),
                    getClientDetails(), ride.getId(), cancelAll, getCityId(), response ->
            {
                onCancelRideResponse(cancelAll, series, ride, response);
            }, this::onCancelRideError
            );
            request.send();
        }
    }

    /**
     * Results follow the order of the response. For each response status that has a type, the
     * first configured entry with the same type is taken. That config object then gets the
     * response's text written onto it and is returned, so its configured color is kept. A response
     * status with empty text is never returned.
     */
    private List<DisplayStatusInfo> matchDisplayStatuses(
            HashMap<String, DisplayStatusInfo> configDisplayStatuses, List<DisplayStatusInfo> statuses
    )
    {
        List<DisplayStatusInfo> outputList = new ArrayList<>();
        for (DisplayStatusInfo statusFromResponse : statuses)
        {
            String statusType = statusFromResponse.getType();
            if (statusType != null)
            {
                Collection<DisplayStatusInfo> configStatuses = configDisplayStatuses.values();
                for (DisplayStatusInfo configDisplayStatus : configStatuses)
                {
                    if (statusType.equals(configDisplayStatus.getType()))
                    {
                        String statusText = statusFromResponse.getText();
                        if (TextUtils.isEmpty(statusText))
                        {
                            continue;
                        }
                        configDisplayStatus.setText(statusText);
                        outputList.add(configDisplayStatus);
                        break;
                    }
                }
            }
        }
        return outputList;
    }

    /**
     * Returns true only when a row was added, and updateDisplayStatuses counts only those.
     * Color.parseColor throws IllegalArgumentException for unknown strings; that is caught and
     * logged and the row is skipped.
     */
    private boolean addDisplayStatusView(DisplayStatusInfo displayStatusInfo)
    {
        String statusText = displayStatusInfo.getText();
        String statusColor = displayStatusInfo.getColor();
        if (!TextUtils.isEmpty(statusText) && !TextUtils.isEmpty(statusColor))
        {
            try
            {
                int statusColorResId = Color.parseColor(statusColor);
                // Inflated with the container as parent for layout params but not attached, then
                // added explicitly below.
                View statusView = LayoutInflater.from(this).inflate(R.layout.display_status, rideStatusesContainer, false);
                TextView statusTextView = statusView.findViewById(R.id.tvStatusText);
                statusTextView.setText(statusText);
                ImageView statusDot = statusView.findViewById(R.id.ivStatusDot);
                // SRC_ATOP tints the dot's own pixels with the parsed color and leaves transparent
                // areas clear.
                statusDot.setColorFilter(statusColorResId, PorterDuff.Mode.SRC_ATOP);
                statusView.setVisibility(View.VISIBLE);
                rideStatusesContainer.addView(statusView);
                return true;
            }
            catch (Exception exception)
            {
                logger.error("Failed to parse color", exception);
            }
        }
        return false;
    }

    /**
     * Acts only when there is nothing to list. The style comes from two checks: a stored ride id
     * selects IN_* and the list check box selects *_LIST. For example, a current ride with the
     * calendar tab gives IN_RIDE_CALENDAR.
     */
    private void updateRideListState()
    {
        if (ridesAdapter == null || ridesAdapter.getItemCount() <= 0)
        {
            TryBookRideStyle style;

            if (rideIdStore.getRideId().isPresent())
            {
                style = allRidesCheckBox.isChecked() ? TryBookRideStyle.IN_RIDE_LIST : TryBookRideStyle.IN_RIDE_CALENDAR;
            }
            else
            {
                style = allRidesCheckBox.isChecked() ? TryBookRideStyle.NOT_IN_RIDE_LIST : TryBookRideStyle.NOT_IN_RIDE_CALENDAR;
            }

            applyRideStyle(style);
            emptyContainer.setVisibility(View.VISIBLE);

            String date = null;

            // The date line shows the calendar's selected day only while the calendar is visible;
            // otherwise null is passed to DateTextUtils.setText.
            if (ridesCalendar.getVisibility() == View.VISIBLE)
            {
                Date selectedDate = ridesCalendar.getSelectedDate();
                if (selectedDate != null)
                {
                    date = DateFormatUtils.formatDate(selectedDate.getTime());
                }
            }

            DateTextUtils.setText(date, rideDateText);
        }
        else
        {
            emptyContainer.setVisibility(View.GONE);
        }
    }

    private boolean isDuringProposal()
    {
        // True when a ride id is stored or the caller said a proposal is in progress;
        // applyRideStyle uses it to hide the try button.
        return rideIdStore.getRideId().isPresent() || getIntent().getBooleanExtra("via.rider.activities.MyNextJourneysActivity.IS_DURING_PROPOSAL_EXTRA", false);
    }

    /**
     * Lets the rider choose between cancelling only this occurrence and the whole series; both
     * choices go to cancelRide with the matching flag.
     */
    private void showSeriesCancelDialog(
            @NonNull PrescheduledRecurringSeries series, @NonNull PrescheduledRecurringSeriesRide ride
    )
    {
        EditSeriesScopeDialog dialog = new EditSeriesScopeDialog(this, new EditSeriesScopeDialog.OnEditScopeListener()
        {
            @Override
            public void onEditSingle()
            {
                logger.debug("onRideCancelClick: cancel single event: series = " + series + " ride = " + ride);
                cancelRide(series, ride, /* cancelAll = */false);
            }

            @Override
            public void onEditAll()
            {
                logger.debug("onRideCancelClick: cancel all events: series = " + series + " ride = " + ride);
                logCancelConfirmed();
                cancelRide(series, ride, /* cancelAll = */true);
            }
        }, getString(R.string.scheduler_cancel_all_in_series_msg),
                getString(R.string.scheduler_cancel_all_in_series_yes_explanation),
                getString(R.string.scheduler_cancel_all_in_series_no_explanation), 0
        );

        dialog.show();
    }

    private void showRideCancelDialog(
            @NonNull PrescheduledRecurringSeries series, @NonNull PrescheduledRecurringSeriesRide ride
    )
    {
        // Yes goes to onCancelRideConfirmed; No only logs.
        DialogUtils.showConfirmationDialog(this, getString(R.string.are_you_sure_cancel_prescheduled_ride), getString(R.string.yes),
                (dialogInterface, i) ->
                {
                    onCancelRideConfirmed(series, ride, dialogInterface, i);
                }, getString(R.string.no), (dialogInterface, i) ->
                        logger.debug("onRideCancelClick: cancel single event: no click: series = " + series + " ride = " + ride), false
        );
    }

    @Override
    public void onEditRide(@NonNull PrescheduledRecurringSeries series, @NonNull PrescheduledRecurringSeriesRide ride)
    {
        logger.debug("onRideEditClick: " + ride);

        AnalyticsLogger.logCustomEvent("prescheduled_ride_edit_click");
        AnalyticsTracker.getInstance().trackAnalyticsLog(new PrescheduleAnalyticsLog("edit"));

        // Editing needs the first opening time slot. When it cannot be resolved, the click only
        // records analytics and nothing is launched.
        Long timeSlotTs = ObjectUtils.resolveOrNull(
                () -> ride.getPrescheduledRecurringSeriesRideDetails().getFirstOpeningTimeSlotsTs()
        );
        if (timeSlotTs != null)
        {
            Intent intent = new Intent(this, SchedulePickerActivity.class);
            intent.putExtra("via.rider.activities.MyNextJourneysActivity.EXTRA_ORIGIN", "edit_ride");
            intent.putExtra("via.rider.activities.SchedulePickerActivity.EXTRA_RIDE_TO_EDIT", ride);
            intent.putExtra("via.rider.activities.SchedulePickerActivity.EXTRA_SERIES_TO_EDIT", series);
            // time slot timestamp is in seconds
            intent.putExtra("via.rider.activities.SchedulePickerActivity.EXTRA_DEFAULT_TIME", timeSlotTs * 1000L);
            // The details object is known to be non-null here, because the time slot read through
            // it above was non-null.
            intent.putExtra(
                    "via.rider.activities.SchedulePickerActivity.EXTRA_TIMESLOT_METHOD", ride.getPrescheduledRecurringSeriesRideDetails().getTimeslotMethod()
            );
            launchActivityForResult(intent, EDIT_RIDE_REQUEST_CODE);
        }
    }

    @Override
    public void onCancelRide(@NonNull PrescheduledRecurringSeries series, @NonNull PrescheduledRecurringSeriesRide ride)
    {
        logger.debug("onRideCancelClick: " + ride);
        logCancelClick();

        // A series marked single-ride, or one with exactly one ride, gets a plain yes/no dialog;
        // any other series gets the scope dialog.
        if (series.getPrescheduledRecurringSeriesDetails().isSingleRide() || series.getRidesNumber() == 1)
        {
            showRideCancelDialog(series, ride);
        }
        else
        {
            showSeriesCancelDialog(series, ride);
        }
    }

    private void onCancelRideResponse(
            boolean cancelAll, PrescheduledRecurringSeries series, PrescheduledRecurringSeriesRide ride,
            CancelPrescheduledRecurringSeriesRideResponse response
    )
    {
        logger.debug("CancelPrescheduledRecurringSeriesRideRequest response: " + response);
        // Only a confirmed cancellation changes the list. It removes the series or the ride
        // locally for immediate feedback, posts RideCancelledEvent, and then runs a heartbeat.
        // With showProgress already false, that heartbeat refreshes from the server without the
        // overlay.
        if (response.getCancelled())
        {
            if (cancelAll)
            {
                if (ridesAdapter != null)
                {
                    ridesAdapter.removeSeries(series);
                }
            }
            else
            {
                if (ridesAdapter != null)
                {
                    ridesAdapter.removeRide(ride);
                }
            }
            ViaRiderApplication.getInstance().getEventBus().post(new RideCancelledEvent());

            try
            {
                requestHeartbeat();
            }
            catch (Exception e)
            {
                logger.debug("Exception while updating journeys: " + e.getMessage());
            }
        }
        // The overlay is hidden whatever the server answered.
        progressLayout.setVisibility(View.GONE);
    }

    private void onCancelRideError(APIError error)
    {
        progressLayout.setVisibility(View.GONE);
        logger.debug("CancelPrescheduledRecurringSeriesRideRequest error: " + error);
        try
        {
            // The error is rethrown so the catch blocks can dispatch on its subtype. A
            // PrescheduledRideStatusError with a message shows that message with a button that
            // reloads everything; one without a message shows nothing. Any other APIError gets the
            // generic error dialog.
            throw error;
        }
        catch (PrescheduledRideStatusError e)
        {
            if (!TextUtils.isEmpty(e.getMessage()))
            {
                DialogUtils.showMessage(this, e.getMessage(), this::retryUpdateJourneys);
            }
        }
        catch (APIError e)
        {
            showErrorDialog(error, null);
        }
    }

    /**
     * Called by the adapter. The calendar gets the adapter's selected date, or today as the
     * adapter's method name suggests. When the adapter field is still null, it gets setDate if an
     * extra was given and null otherwise.
     */
    @Override
    public void onRidesChanged(
            List<PrescheduledRecurringSeriesRide> currentRides, List<PrescheduledRecurringSeriesRide> lastCurrentRides
    )
    {
        ridesCalendar.setRides(currentRides, ridesAdapter != null ? ridesAdapter.getSelectedDateOrToday() : hasSetDate ? setDate : null, null,
                hasSetDate
        );
    }

    public void updateRidesAdapter(
            List<PrescheduledRecurringSeries> seriesList, List<PrescheduledRecurringSeriesRide> dashboardRides, boolean hasFooter,
            boolean shouldDisableEditButton
    )
    {
        // The first response builds the adapter with this activity as its listener. An
        // extra-supplied date is applied once and then cleared, so later refreshes do not reset
        // the rider's filter.
        if (ridesAdapter == null)
        {
            ridesAdapter = new PrescheduledRecurringRidesAdapter(this, seriesList, dashboardRides, this,
                    viewModel, shouldDisableEditButton
            );
            Date preselectedDate = setDate;
            if (preselectedDate != null)
            {
                ridesAdapter.filterByDate(preselectedDate);
                setDate = null;
            }

            ridesRecyclerView.setAdapter(ridesAdapter);
        }
        else
        {
            ridesAdapter.updateData(seriesList, dashboardRides, true);
        }

        // hasFooter is true when there is no pricing bar; see onPrescheduledRidesResponse for how
        // the two dimensions are chosen.
        ridesAdapter.setBottomPadding(hasFooter ? getResources().getDimensionPixelSize(R.dimen.rides_calendar_bottom_shadow_height)
                : getResources().getDimensionPixelSize(R.dimen.rides_calendar_last_item_padding)
        );
        ridesAdapter.notifyDataSetChanged();

        setProgressVisible(false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode)
        {
            case EDIT_RIDE_REQUEST_CODE:
                // An edited ride comes back as the series (read from EXTRA_SERIES_TO_EDIT) and its
                // rides list (read from EXTRA_EDITED_RIDE). Both are read only when the series
                // extra is present, and the adapter is updated only when both are non-null.
                if (resultCode == RESULT_OK && data.hasExtra("via.rider.activities.SchedulePickerActivity.EXTRA_EDITED_RIDE"))
                {
                    PrescheduledRecurringSeries series = null;
                    List<PrescheduledRecurringSeriesRide> rides = null;
                    if (data.hasExtra("via.rider.activities.SchedulePickerActivity.EXTRA_SERIES_TO_EDIT"))
                    {
                        series = (PrescheduledRecurringSeries) data.getSerializableExtra("via.rider.activities.SchedulePickerActivity.EXTRA_SERIES_TO_EDIT");
                    }

                    if (data.hasExtra("via.rider.activities.SchedulePickerActivity.EXTRA_SERIES_TO_EDIT"))
                    {
                        rides = (List<PrescheduledRecurringSeriesRide>) data.getSerializableExtra(
                                "via.rider.activities.SchedulePickerActivity.EXTRA_EDITED_RIDE"
                        );
                    }

                    if (rides != null && series != null)
                    {
                        if (ridesAdapter != null)
                        {
                            ridesAdapter.updateData(Collections.singletonList(series), rides, false);
                        }
                    }
                }
                break;

            // A time chosen for a new booking is passed through to the caller together with
            // SET_PICKUP_TIME_EXTRA, and the screen closes.
            case SELECT_TIME_FOR_BOOKING_REQUEST_CODE:
                if (resultCode == RESULT_OK)
                {
                    Intent result = new Intent();
                    result.putExtra("via.rider.activities.MyNextJourneysActivity.SET_PICKUP_TIME_EXTRA", true);
                    if (data.hasExtra("via.rider.activities.SchedulePickerActivity.EXTRA_RIDE_SCHEDULE"))
                    {
                        result.putExtra(
                                "via.rider.activities.SchedulePickerActivity.EXTRA_RIDE_SCHEDULE",
                                (RideSchedule) data.getSerializableExtra("via.rider.activities.SchedulePickerActivity.EXTRA_RIDE_SCHEDULE")
                        );
                    }
                    setResult(RESULT_OK, result);
                    finish();
                }
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
    {
        // Only becoming checked is handled. Unchecking the other box inside a case fires this
        // listener again with false, which is ignored, so the two boxes never recurse into each
        // other.
        if (isChecked)
        {
            switch (buttonView.getId())
            {
                case R.id.cbCalendarAllRides:

                    scrollView.post(this::scrollToTop);
                    ridesCalendar.setVisibility(View.GONE);

                    allRidesDivider.setSelected(true);

                    dayRidesCheckBox.setChecked(false);
                    calendarDivider.setSelected(false);
                    allRidesLabel.setEnabled(true);
                    dayRidesLabel.setEnabled(false);
                    // The selected tab's description carries the "selected" word, and the other
                    // tab's description gets an empty string in its place.
                    dayRidesContainer.setContentDescription(getString(R.string.talkback_next_rides_calendar_title, ""));
                    allRidesContainer.setContentDescription(
                            getString(R.string.talkback_next_rides_list_title, getString(R.string.talkback_selected))
                    );

                    break;

                case R.id.cbCalendarDayRides:

                    scrollView.post(this::scrollToCalendar);
                    ridesCalendar.setVisibility(View.VISIBLE);

                    calendarDivider.setSelected(true);

                    allRidesCheckBox.setChecked(false);
                    allRidesDivider.setSelected(false);
                    allRidesLabel.setEnabled(false);
                    dayRidesLabel.setEnabled(true);
                    dayRidesContainer.setContentDescription(
                            getString(R.string.talkback_next_rides_calendar_title, getString(R.string.talkback_selected))
                    );
                    allRidesContainer.setContentDescription(getString(R.string.talkback_next_rides_list_title, ""));

                    break;

                default:
                    break;
            }
        }
    }

    @Override
    public void onClick(View v)
    {
        // The tab containers act as the tab buttons and react only when their tab is not already
        // selected. Checking the box updates the layout through onCheckedChanged; then the adapter
        // filter is switched, and the empty state is recomputed for the new tab.
        switch (v.getId())
        {
            case R.id.rlAllRides:
                if (!allRidesCheckBox.isChecked())
                {
                    allRidesCheckBox.setChecked(true);
                    if (ridesAdapter != null)
                    {
                        ridesAdapter.setShowAllDates(true);
                    }
                    updateRideListState();
                }
                break;

            case R.id.llCalendarDayRides:
                if (!dayRidesCheckBox.isChecked())
                {
                    dayRidesCheckBox.setChecked(true);
                    if (ridesAdapter != null)
                    {
                        ridesAdapter.setShowAllDates(false);
                    }
                    updateRideListState();
                }
                break;

            case R.id.toolbar_schedule_ride:
                onTryItOutClick(v);
                break;
        }
    }

    @Override
    public void onDayClicked(@NonNull View dayView, @NonNull Date day, boolean wasSelectionUpdated)
    {
        logger.debug("CHECK_CALENDAR, On day clicked: " + day + ", isDayViewSelected = " + dayView.isSelected());

        // Selecting a day filters the adapter to that day, and deselecting clears the filter. The
        // show-all flag read before filtering is restored afterward, whatever filterByDate does to
        // it.
        if (ridesAdapter != null)
        {
            boolean isShowingAll = ridesAdapter.isShowingAllDates();
            ridesAdapter.filterByDate(dayView.isSelected() ? day : null);
            ridesAdapter.setShowAllDates(isShowingAll);
            updateRideListState();
        }
    }
}
