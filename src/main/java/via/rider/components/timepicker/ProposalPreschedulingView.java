/*
 * Lets a rider choose a ride time from server-provided timeslots, optionally make it recurring
 * through a repeat wheel or custom weekday chips, and set when the series ends. loadTimeslotTabs
 * reads the cached responses from PreschedulingTimeslotsRepository, builds one tab per booking
 * method and applies the first method that has timeslots through applyTimeslotsResponse. That
 * method converts the opening timestamps off the main thread and hands them to setupScheduler, and
 * once the picker has finished initializing, onSchedulerReady syncs the end-date wheel and the
 * repeat options. The working RideSchedule is shared through RideScheduleRepository, and picker
 * callbacks write to it. applyDisplayedSection switches three collapsible sections (timeslot,
 * repeat, ending) and reports each switch to the flipper and height observers.
 */
package via.rider.components.timepicker;

import android.animation.LayoutTransition;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Observer;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.material.tabs.TabLayout;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.joda.time.LocalDate;

import bubble.dan.R;
import via.rider.ViaRiderApplication;
import via.rider.account.cache.AccountCacheHolder;
import via.rider.analytics.logs.trip.SchedulerOpenAnalyticsLog;
import via.rider.analytics.logs.trip.scheduler.RepeatSectionAnalyticsLog;
import via.rider.analytics.logs.trip.scheduler.SectionAnalyticsLog;
import via.rider.analytics.logs.trip.scheduler.TabSelectedAnalyticsLog;
import via.rider.analytics.logs.trip.scheduler.TimetableOpenedAnalyticsLog;
import via.rider.components.CheckableImageView;
import via.rider.components.CustomTextView;
import via.rider.components.scheduler.SchedulerBaseView;
import via.rider.components.timepicker.timeslots.RecurringDaysListener;
import via.rider.components.timepicker.timeslots.RecurringRideDaysLayout;
import via.rider.components.timepicker.timeslots.RideSchedule;
import via.rider.components.timepicker.timeslots.RideSchedulePicker;
import via.rider.components.timepicker.timeslots.WheelDayPicker;
import via.rider.components.timepicker.timeslots.WheelRepeatPicker;
import via.rider.components.tracking.BookingFlowTrackingHeaderView;
import via.rider.components.tracking.BookingFlowTrackingPolicy;
import via.rider.components.tracking.BookingFlowTrackingStep;
import via.rider.components.tracking.BookingFlowTracker;
import via.rider.eventbus.event.FlowBackEvent;
import via.rider.frontend.entity.ride.recurring.RecurringOption;
import via.rider.frontend.entity.ride.recurring.RecurringType;
import via.rider.frontend.entity.ride.recurring.TimeslotFormatType;
import via.rider.frontend.response.PrescheduledTimeslotsResponse;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.utils.AccessibilityUtils;
import via.rider.infra.utils.ListUtils;
import via.rider.infra.utils.ObjectUtils;
import via.rider.repository.FeatureToggleRepository;
import via.rider.repository.PreschedulingTimeslotsRepository;
import via.rider.repository.RideScheduleRepository;
import via.rider.statemachine.StateMachineProvider;
import via.rider.statemachine.events.proposal.preschedule.FlowTrackerPreviousStepEvent;
import via.rider.tracking.AnalyticsTracker;
import via.rider.util.DateFormatUtils;
import via.rider.util.DateTextUtils;
import via.statemachine.Event;
import via.rider.infra.interfaces.ActionCallback;

/**
 * The view acts as its own listener for the repeat wheel, the end-day wheel, the recurring-day
 * chips and its section title clicks, so most state changes arrive as calls into the methods
 * below.
 */
public class ProposalPreschedulingView extends SchedulerBaseView implements View.OnClickListener, WheelRepeatPicker.RepeatOptionListener, WheelDayPicker.DaySelectedListener, RecurringDaysListener {
    /**
     * Section indices passed to applyDisplayedSection and reported to ScheduleFlipperListener;
     * resetRecurringSections passes the literals 0, 1 and 2, which match these values.
     */
    public static final int DISPLAY_SECTION_TIMESLOT = 0;
    public static final int DISPLAY_SECTION_REPEAT = 1;
    public static final int DISPLAY_SECTION_ENDING = 2;
    /**
     * The same view that getFlowTrackingHeader looks up again by id.
     */
    public BookingFlowTrackingHeaderView headerView;
    /**
     * Extra analytics data for the next scheduler-open event; trackTimetableOpenOnce consumes it
     * once and then sets it to null.
     */
    private SchedulerOpenAnalyticsLog.TimetableAnalytics timetableAnalyticsOrigin;
    private TextView subtitleText;
    private RideScheduleRepository rideScheduleRepository;
    private RideSchedulePicker schedulePicker;
    private TextView setTimeAccessibilityText,setDateAccessibilityText;
    /**
     * Called with null whenever the sheet's height may have changed, such as after a section
     * toggles, loading starts or ends, or the repeat row is shown or hidden.
     */
    private Observer<Void> heightChangeObserver;
    /**
     * Subscription that converts timestamps in applyTimeslotsResponse; it is disposed before a new
     * response is applied and when the view is detached, so a stale conversion cannot call
     * setupScheduler.
     */
    private io.reactivex.disposables.Disposable scheduleDisposable;
    private View summaryButtons;
    private View repeatButtonsContainer;
    private View repeatEndTitleContainer;
    private TextView scheduleTitleText;
    private TextView recurringTitleText;
    private Switch recurringToggle, endRecurringToggle;
    private RecurringRideDaysLayout recurringDaysLayout;
    private CheckableImageView endRecurringSelector;
    private CheckableImageView startTimeSelector;
    private WheelDayPicker endDatePicker;
    private View repeatContent;

    private View repeatEndContainer;
    private WheelRepeatPicker repeatPicker;
    private TabLayout tabLayout;
    private FeatureToggleRepository featureToggleRepository;
    /**
     * One-shot analytics flags; loadTimeslotTabs resets both so each load can log the open and
     * timetable events again.
     */
    private boolean openTracked;
    private boolean timetableOpenedTracked;
    private CustomTextView endingText;
    /**
     * Repeat options from the last response that finished initializing; when this is null or
     * empty, the repeat UI stays hidden.
     */
    private List<RecurringOption> seriesTypes;
    private View mainScrollView;
    private View callToActionLine;
    /**
     * Copied from each applied response. When true, the end switch replaces the end selector, and
     * applyEndDate stores a null end date while that switch is off.
     */
    private boolean allowEmptyEnd;
    private ViewGroup scheduleContainer;
    private BookingFlowTrackingStep step = BookingFlowTrackingStep.SCHEDULE;
    /**
     * True when any series option is custom-daily; the weekday chips are then used in place of the
     * repeat wheel, and wheel picks are ignored.
     */
    private boolean customDailySelected;
    private ScheduleFlipperListener flipperListener;
    private static final ViaLogger logger = ViaLogger.getLogger(ProposalPreschedulingView.class);
    /**
     * Click targets for the accessibility-only "tap to set" texts; they open the dialog pickers in
     * place of the wheels.
     */
    private void onStartTimeClicked(View view) {
        showStartDatePicker();
    }
    private void onEndDateClicked(View view) {
        showEndDatePicker();
    }
    private int displayedSection = DISPLAY_SECTION_TIMESLOT;
    private String origin = "book_ride";


    /**
     * Delegates with defStyleAttr 0, so both constructors end up in initViews.
     */
    public ProposalPreschedulingView(@NonNull Context context, @Nullable AttributeSet attrs) {

        this(context, attrs, 0);
    }

    public ProposalPreschedulingView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(@NonNull Context context) {
        // Inflates the sheet into this view; every findViewById below depends on this having run
        // first.
        inflate(context, R.layout.prescheduling_timeslots_sheet_layout, this);
        ViewGroup vfHost = findViewById(R.id.vfPreschedulingFlipper);

        // Only appearing and changing transitions animate in the flipper host, so a section that
        // collapses vanishes at once while the one that opens animates in.
        LayoutTransition transition = new LayoutTransition();
        transition.disableTransitionType(LayoutTransition.DISAPPEARING);
        vfHost.setLayoutTransition(transition);

        featureToggleRepository = new FeatureToggleRepository(context);
        rideScheduleRepository = RideScheduleRepository.getInstance();

        headerView = findViewById(R.id.flowTrackingHeader);

        tabLayout = findViewById(R.id.tabLayout_departArrive);
        callToActionLine = findViewById(R.id.preschedulingCallToActionBottomLine);

        // scheduling
        mainScrollView = findViewById(R.id.svPreschedulingMain);
        scheduleContainer = findViewById(R.id.llScheduleContainer);
        schedulePicker = findViewById(R.id.tpSchedulePicker);
        setTimeAccessibilityText = findViewById(R.id.tvAccessibilitySetTime);
        summaryButtons = findViewById(R.id.rlPreschedulingSummaryButtonsContainer);
        scheduleTitleText = findViewById(R.id.tvRideScheduleTitle);
        subtitleText = findViewById(R.id.tvRideScheduleSubtitle);
        startTimeSelector = findViewById(R.id.civStartTimeSelector);

        // repeat
        repeatContent = findViewById(R.id.preschedulingSectionRepeatContent);
        repeatButtonsContainer = findViewById(R.id.rlPreschedulingRepeatButtonsContainer);
        recurringTitleText = findViewById(R.id.tvRecurringTitle);
        recurringToggle = findViewById(R.id.btnRecurringToggle);
        repeatPicker = findViewById(R.id.dpRepeatPicker);
        recurringDaysLayout = findViewById(R.id.recurringRideDaysLayout);

        // ending
        repeatEndContainer = findViewById(R.id.repeatEndContainer);
        repeatEndTitleContainer = findViewById(R.id.rlPreschedulingRepeatEndTitleContainer);
        endingText = findViewById(R.id.ivPreschedulingRepeatEndEndingText);
        endDatePicker = findViewById(R.id.dpEndDatePicker);
        setDateAccessibilityText = findViewById(R.id.tvAccessibilitySetEndDate);
        endRecurringSelector = findViewById(R.id.civEndRecurringSelector);
        endRecurringToggle = findViewById(R.id.btnEndRecurringToggle);

        // setting listeners
        setupListeners();
    }

    /**
     * Logs a section event only when the toggled view ended up visible and the target differs from
     * displayedSection; applyDisplayedSection updates displayedSection only after the update
     * calls, so the comparison is against the previous section.
     */
    private void trackSectionChange(int dispalyedState, String method, View v){
        if (v.getVisibility() == View.VISIBLE && getDisplayedSection() != dispalyedState) {
            AnalyticsTracker.getInstance().trackAnalyticsLog(new SectionAnalyticsLog(method));
        }
    }

    private void notifyHeightChanged() {
        if (heightChangeObserver != null) {
            heightChangeObserver.onChanged(null);
        }
    }

    /**
     * The "tap to set" helper texts appear only while the voice-over service is on; their content
     * descriptions are rebuilt from resources on every call.
     */
    private void updateAccessibilityLabels(){
        boolean isVoiceOverEnabled = AccessibilityUtils.isVoiceOverEnabled();
        setTimeAccessibilityText.setVisibility(isVoiceOverEnabled? View.VISIBLE:View.GONE);
        setDateAccessibilityText.setVisibility(isVoiceOverEnabled? View.VISIBLE:View.GONE);
        setTimeAccessibilityText.setContentDescription(getResources().getString(R.string.talkback_tap_to_set_time, getResources().getString(R.string.tap_to_set_time)));
        setDateAccessibilityText.setContentDescription(getResources().getString(R.string.talkback_tap_to_set_date, getResources().getString(R.string.tap_to_set_date)));
    }

    private boolean isOnDemandBlocked() {
        return featureToggleRepository.shouldBlockOnDemandBooking();
    }

    /**
     * Exactly one of the two controls is visible: the switch when an empty end is allowed,
     * otherwise the expandable selector.
     */
    private void updateEndToggleVisibility() {
        endRecurringToggle.setVisibility(allowEmptyEnd ? View.VISIBLE : View.GONE);
        endRecurringSelector.setVisibility(allowEmptyEnd ? View.GONE : View.VISIBLE);
    }

    /**
     * Paired with clearEndToggleListener so that a programmatic setChecked can run without
     * reaching onEndRecurringChecked.
     */
    private void bindEndRecurringToggle() {
        endRecurringToggle.setOnCheckedChangeListener((button, isChecked) -> onEndRecurringChecked(button, isChecked));
    }

    /**
     * Runs once the schedule picker reports that it has finished initializing. Order matters: the
     * format and offset are set first, then a missing end date gets a default, the end wheel is
     * rebuilt from the picker's days and selected, the custom-daily mode is detected, the repeat
     * options are set, and only then is the saved start time restored and pushed through
     * onScheduleChanged, before the callback receives true.
     */
    private void onSchedulerReady(PrescheduledTimeslotsResponse response, RecurringType initialSeriesType, ActionCallback callback) {
        getRideSchedule().setTimeSlotFormatType(response.getTimeslotFormatType());
        getRideSchedule().setTimeSlotsOffset(computeTimeslotOffset(response));
        // When an open-ended series is not allowed, a missing end date defaults to the picker's
        // last available slot.
        if (getRideSchedule().getRecurringEndDate() == null && !allowEmptyEnd) {
            getRideSchedule().setRecurringEndDate(schedulePicker.getLastAvailableTimeSlot());
        }
        customDailySelected = false;
        seriesTypes = response.getSeriesTypes();
        if (!ListUtils.isEmpty(seriesTypes)) {
            endDatePicker.setShowNow(false);
            // The end wheel reuses the start picker's day list without a "now" entry, so the end
            // choices match the bookable days.
            endDatePicker.setDays(schedulePicker.getDays());
            if (getRideSchedule().getRecurringEndDate() != null) {
                // A position of -1 means the saved end date is not in the wheel; the selection is
                // then left unchanged, while setItemByTimestamp is still tried.
                int foundIndex = endDatePicker.getPositionOf(getRideSchedule().getRecurringEndDate());
                if (foundIndex != -1) {
                    endDatePicker.setSelectedItemPosition(foundIndex);
                }
                endDatePicker.setItemByTimestamp(getRideSchedule().getRecurringEndDate().getTime());
            }
            // Re-applies whatever the wheel now shows; with allowEmptyEnd and the end switch off,
            // this stores null and shows the never-ending text.
            applyEndDate(endDatePicker.getCurrentDate());
            // One custom-daily option anywhere in the list is enough to switch to day-chip mode;
            // the loop stops at the first match.
            for(RecurringOption option : seriesTypes) {
                if (option.isCustomDailyType()){
                    customDailySelected = true;
                    break;
                }
            }
            if (!customDailySelected){
                // The repeat wheel gets options only in wheel mode, seeded with the series type
                // that was captured before setup and with the current start time.
                repeatPicker.setOptions(seriesTypes, (getRideSchedule() == null) ? null : initialSeriesType, (getRideSchedule() == null) ? null : getRideSchedule().getStartTime());
            }
            setRideScheduleRepeatButtonsContainerVisibility(View.VISIBLE);
        } else {
            setRideScheduleRepeatButtonsContainerVisibility(View.GONE);
            repeatContent.setVisibility(View.GONE);
            repeatPicker.setOptions(Collections.emptyList(), null, null);
        }

        // Restores both day and time from the saved start, so a schedule passed in by the caller
        // overrides the picker's default position.
        if (getRideSchedule().getStartTime() != null){
            schedulePicker.setSelectedDay(getRideSchedule().getStartTime().getTime());
            schedulePicker.setSelectedTime(getRideSchedule().getStartTime().getTime());
        }
        // Passes the picker's own schedule back in so that the title, the repeat row and the saved
        // times all match the restored selection.
        onScheduleChanged(schedulePicker.getRideSchedule());
        if (callback != null){
            callback.call(true);
        }
        logger.debug("Prescheduling: scheduler is ready");
    }

    /**
     * Replaces the view's accessibility delegate with one whose click action is labelled expand or
     * collapse; the label is fixed when this runs, so callers call it again after each visibility
     * change.
     */
    private void setExpandCollapseDelegate(boolean isExpand, View view) {
        String expandCollapseString = isExpand ? getContext().getString(R.string.talkback_expand) : getContext().getString(R.string.talkback_collapse);
        view.setAccessibilityDelegate(new AccessibilityDelegate() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                AccessibilityNodeInfo.AccessibilityAction axn = new AccessibilityNodeInfo.AccessibilityAction(AccessibilityNodeInfo.ACTION_CLICK, expandCollapseString);
                info.addAction(axn);
            }
        });
    }

    /**
     * Can fail when no tab exists at that position; selectTabAt wraps the call in
     * ObjectUtils.resolveOrNull.
     */
    private String getTabTag(int tabPosition) {
        return (String) tabLayout.getTabAt(tabPosition).getTag();
    }

    private void bindRecurringToggle() {
        recurringToggle.setOnCheckedChangeListener((button, isChecked) -> onRecurringChecked(button, isChecked));
    }

    /**
     * Only an explicit TRUE refreshes the picker; false or null from a failed load leaves it as it
     * is.
     */
    private void onRefreshRequested(Boolean result) {
        if (Boolean.TRUE.equals(result)) {
            confirmScheduleChange();
        }
    }

    /**
     * Switching on opens the repeat section and applies the wheel's option, or in custom-daily
     * mode preselects the start day's weekday and applies type D. Switching off clears the saved
     * days, collapses every section and resets the switches; the null option then becomes OT in
     * onRepeatOptionSelected. In both cases the height observer is notified and the repeat row's
     * clickability follows the switch.
     */
    private void onRecurringChecked(CompoundButton button, boolean isChecked){
        RecurringOption selectedOption = repeatPicker.getSelectedItem();
        RideSchedule schedule = getRideSchedule();
        RecurringOption optionToApply = null;

        if (isChecked){
            if (customDailySelected) {
                // Without a start time ("now"), no weekday is preselected and the wheel's option
                // is used even in custom-daily mode.
                if (schedule != null && schedule.getStartTime() != null) {
                    recurringDaysLayout.selectDayOf(schedule.getStartTime());
                    selectedOption = new RecurringOption(RecurringType.D, null, null);
                }
            }
            requestSection(DISPLAY_SECTION_REPEAT);
            optionToApply = selectedOption;
        } else {
            if (schedule != null) {
                schedule.setRecurringDays(null);
            }
            resetRecurringSections();
            clearRecurringSelection();
        }
        onRepeatOptionSelected(optionToApply);
        notifyHeightChanged();
        setRecurringLayoutOnClickListener(isChecked);
    }

    /**
     * Stores the chip selection directly on the shared schedule; the list is passed through
     * unchanged.
     */
    private void onRecurringDaysSelected(List days) {
        getRideSchedule().setRecurringDays(days);
    }

    /**
     * Wheel picks are ignored in custom-daily mode or while the view is hidden. An OT pick resets
     * the end date to the last available slot, written straight to the schedule without going
     * through applyEndDate.
     */
    private void onRepeatOptionPicked(RecurringOption option) {
        if (!customDailySelected && getVisibility() == View.VISIBLE) {
            setRepeatEndTitleVisible(option);
            setRideScheduleRecurringSeriesType(option.getType());
            updateRecurringTitle(option);
            if (option.getType() == RecurringType.OT) {
                getRideSchedule().setRecurringEndDate(schedulePicker.getLastAvailableTimeSlot());
            }
        }
    }

    /**
     * Dates from the end wheel pass through the start picker's resolveDate before they are stored,
     * which keeps them consistent with onEndDayChanged.
     */
    private void onEndDayPickerChanged(WheelDayPicker wheelDayPicker, int position, String text, Date date) {
        if (getVisibility() == View.VISIBLE) {
            applyEndDate(schedulePicker.resolveDate(date));
        }
    }

    private void clearRecurringToggleListener() {
        recurringToggle.setOnCheckedChangeListener(null);
    }

    /**
     * Turning the end switch on sets the end to the last available slot and opens the ending
     * section. Turning it off collapses all sections, re-sets the switch with its listener
     * detached so that this handler doesn't run again, and stores a null end date.
     */
    private void onEndRecurringChecked(CompoundButton button, boolean isChecked) {
        if (isChecked) {
            applyEndDate(schedulePicker.getLastAvailableTimeSlot());
            showSection(DISPLAY_SECTION_ENDING, true);
        } else {
            resetRecurringSections();
            setEndRecurringToggleSwitchState(false);
            applyEndDate(null);
        }
        notifyHeightChanged();
        setEndRecurringLayoutOnClickListener(isChecked);
    }

    private void clearEndToggleListener() {
        endRecurringToggle.setOnCheckedChangeListener(null);
    }

    private void setupListeners() {
        recurringDaysLayout.setOnDaysSelectedListener(days -> onRecurringDaysSelected(days));
        bindRecurringToggle();
        // Uses one dimension for the wheel text in 24-hour mode and another for 12-hour mode,
        // based on the device's time format.
        schedulePicker.setTextSize(DateFormat.is24HourFormat(getContext()) ? getResources().getDimensionPixelSize(R.dimen.expense_code_suggestions_text_size) : getResources().getDimensionPixelSize(R.dimen.scheduler_text_size));
        summaryButtons.setOnClickListener(this);
        repeatEndTitleContainer.setOnClickListener(this);
        repeatPicker.setRepeatOptionSelectionListener(option -> onRepeatOptionPicked(option));
        endDatePicker.setOnDaySelectedListener((picker, position, text, date) -> onEndDayPickerChanged(picker, position, text, date));
        setupTabListener();
        setTimeAccessibilityText.setOnClickListener(view -> onStartTimeClicked(view));
        setDateAccessibilityText.setOnClickListener(view -> onEndDateClicked(view));
        updateAccessibilityLabels();
    }

    /**
     * Called after selectTabAndLoad's load finishes; the result is not checked. Selecting the tab
     * while listeners are cleared avoids a second reload, selectTabAt(..., false) only restyles
     * and collapses, and the listener is then attached again.
     */
    private void onTabConfirmed(TabLayout.Tab tab, Boolean result) {
        tab.select();
        selectTabAt(tabLayout.getSelectedTabPosition(), false);
        setupTabListener();
    }

    /**
     * True when on-demand booking isn't blocked, or when the repository has a today-now booking
     * type and the method isn't "arrival".
     */
    private boolean shouldShowNowOption(String method) {
        return PreschedulingTimeslotsRepository.getInstance().containsTodayNowBookingType() && !"arrival".equals(method) ||
                !isOnDemandBlocked();
    }

    /**
     * The date dialog starts at the saved start or today. Its minimum is one day before the
     * picker's first available date and its maximum is the last available day; choosing a date
     * chains into the time dialog. Opening it also counts as the timetable being opened.
     */
    private void showStartDatePicker() {Date startDate = getRideSchedule().getStartTime();
        Calendar dateCalendar = Calendar.getInstance();
        if (startDate != null) {
            dateCalendar.setTime(startDate);
        }

        int year = dateCalendar.get(Calendar.YEAR);
        int month = dateCalendar.get(Calendar.MONTH);
        int day = dateCalendar.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog dialog = new DatePickerDialog(getContext(), R.style.AppDialogStyle, (v, y, m, d) -> onStartDateSet(v, y, m, d), year, month, day);
        dateCalendar.setTime(schedulePicker.getFirstAvailableDate());
        dateCalendar.add(Calendar.DATE, -1);
        long minDate = dateCalendar.getTimeInMillis();
        Date maxDate = schedulePicker.getLastAvailableDay();
        dialog.getDatePicker().setMinDate(minDate);
        dialog.getDatePicker().setMaxDate(maxDate.getTime());
        dialog.show();
        onTimetableOpened();
    }

    /**
     * The dialog starts at the schedule's saved end date and is bounded by the end wheel's range,
     * with the minimum again one day before its first date.
     */
    private void showEndDatePicker() {
        Calendar dateCalendar = Calendar.getInstance();

        RideSchedule schedule = getRideSchedule();
        if (schedule != null){
            dateCalendar.setTime(schedule.getRecurringEndDate());
        }

        int year = dateCalendar.get(Calendar.YEAR);
        int month = dateCalendar.get(Calendar.MONTH);
        int day = dateCalendar.get(Calendar.DAY_OF_MONTH);


        DatePickerDialog dialog = new DatePickerDialog(getContext(), R.style.AppDialogStyle, new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                // Only year, month and day are set, so the time of day stays the current time;
                // getPositionOf then decides whether that date exists in the wheel.
                Calendar selectedCalendar = Calendar.getInstance();
                selectedCalendar.set(year,month,dayOfMonth);
                Date selectedDate = selectedCalendar.getTime();
                int foundIndex = endDatePicker.getPositionOf(selectedDate);
                // Dates that are not in the end wheel are ignored, so the saved end date only ever
                // holds a day the wheel offers.
                if (foundIndex != -1) {
                    endDatePicker.setSelectedItemPosition(foundIndex);
                    applyEndDate(selectedDate);
                }
            }
        }, year, month, day);
        dateCalendar.setTime(endDatePicker.getFirstAvailableDate());
        dateCalendar.add(Calendar.DATE, -1);
        long minDate = dateCalendar.getTimeInMillis();
        Date maxDate = endDatePicker.getLastAvailableDate();
        dialog.getDatePicker().setMinDate(minDate);
        dialog.getDatePicker().setMaxDate(maxDate.getTime());
        dialog.show();
    }


    /**
     * The time of day on this calendar is discarded later; onStartTimeSet keeps only its date.
     */
    private void onStartDateSet(DatePicker view, int year, int month, int day) {
        Calendar dateCalendar = Calendar.getInstance();
        dateCalendar.set(year, month, day);
        showStartTimePicker(dateCalendar.getTime());
    }

    /**
     * The time dialog opens at the saved start's hour and minute, or at the current time when
     * there is no start, and uses 24-hour mode following the app's locale setting.
     */
    private void showStartTimePicker(Date selectedStartTime) {
        Date startDate = getRideSchedule().getStartTime();
        Calendar timeCalendar = Calendar.getInstance();
        if (startDate != null) {
            timeCalendar.setTime(startDate);
        }

        int hour = timeCalendar.get(Calendar.HOUR_OF_DAY);
        int minute = timeCalendar.get(Calendar.MINUTE);
        boolean is24Hours = DateFormat.is24HourFormat(ViaRiderApplication.getInstance());
        TimePickerDialog timeDialog = new TimePickerDialog(getContext(), R.style.AppDialogStyle, (timePicker, selectedHour, selectedMinute) -> onStartTimeSet(timeCalendar, selectedStartTime, timePicker, selectedHour, selectedMinute), hour, minute, is24Hours);
        timeDialog.show();
    }

    /**
     * Runs on the main thread with the converted dates. The ready listener is registered before
     * setTimeslots so that onSchedulerReady fires for this load. initialSeriesType is read first
     * because later steps can overwrite the schedule's series type.
     */
    private void setupScheduler(PrescheduledTimeslotsResponse response, ActionCallback callback, boolean shouldShowNow, List<Date> dates) throws Exception {
        RecurringType initialSeriesType = getRideSchedule().getRecurringSeriesType();
        schedulePicker.setPickerInitializationFinishedListener(() -> onSchedulerReady(response, initialSeriesType, callback));
        List<Date> availableDays = new ArrayList<>();
        // An extra entry, new Date(1), is put at the front when the caller asked for it or when
        // there are no dates, so the day list is never empty.
        if (shouldShowNow || ListUtils.isEmpty(dates)){
            availableDays.add(new Date(1));
        }
        availableDays.addAll(dates);
        schedulePicker.setTimeslots(availableDays, response.getTimeslotDurationSec(), response.getTimeslotFormatType(), computeTimeslotOffset(response));
        schedulePicker.setScheduleListener(this);

        recurringDaysLayout.setOperatingDays(response.getOperatingDays());
        // A series counts as recurring only when its type is set and is not OT; a stored OT
        // restores the wheel but leaves the switch off and the chips cleared.
        boolean isRecurringEnabled = initialSeriesType != null && !RecurringType.OT.equals(initialSeriesType);
        if (initialSeriesType != null) {
            schedulePicker.setRecurringType(initialSeriesType);
            repeatPicker.setSelectedItem(initialSeriesType);
            recurringDaysLayout.setSelectedDays(isRecurringEnabled ? getRideSchedule().getRecurringDays() : null);
        }
        setRecurringToggleSwitchState(isRecurringEnabled);
        repeatEndTitleContainer.setVisibility(isRecurringEnabled ? View.VISIBLE : View.GONE);
        updateEndToggleVisibility();
        // The end switch is on only for a recurring series that already has an end date;
        // setEndRecurringToggleSwitchState ignores this unless an empty end is allowed.
        boolean isEndRecurringEnabled = isRecurringEnabled && getRideSchedule().getRecurringEndDate() != null;
        setEndRecurringToggleSwitchState(isEndRecurringEnabled);

        // A one-time ride with an optional end has its end date cleared and shows the never-ending
        // text.
        if (!isRecurringEnabled && allowEmptyEnd){
            applyEndDate(null);
        }
        updateAccessibilityLabels();
    }

    /**
     * Linear scan comparing each tab's tag with the method; tabs that getTabAt returns as null are
     * compared as "".
     */
    public boolean hasTabFor(String method) {
        int tabCount = tabLayout.getTabCount();
        for (int i = 0; i < tabCount; i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            String tag = tab != null ? ((String) tab.getTag()) : "";
            if (method.equals(tag)){
                return true;
            }
        }
        return false;
    }

    /**
     * Reads the flow policy for the current step's name. Progress steps are shown only when the
     * step is tracked and the header has steps; otherwise the bar shows 0 for LOADER and 100 for
     * any other step. For example, a LOADER step with back enabled but not tracked shows progress
     * 0 and a back button that does not return to prescheduled. The header is hidden when there is
     * neither progress nor back.
     */
    public void updateFlowTrackingHeader() {
        String screenIdentifier = getStep().name();
        BookingFlowTrackingPolicy flowTrackingPolicy = BookingFlowTracker.getPolicy();
        boolean isTracked = flowTrackingPolicy.isTracked(screenIdentifier);
        boolean isBackEnabled = flowTrackingPolicy.isBackEnabled(screenIdentifier);
        boolean showsProgress = isTracked && headerView.hasProgressSteps();
        boolean shouldShowTracker = showsProgress || isBackEnabled;
        boolean isLoader = BookingFlowTrackingStep.LOADER.equals(getStep());
        boolean shouldReturnToPrescheduled = isBackEnabled && !isLoader;

        if (shouldShowTracker) {
            if (showsProgress) {
                headerView.setCurrentStep(screenIdentifier);
            } else {
                headerView.setProgress((isLoader) ? 0 : 100);
            }

            headerView.setTitleText(getContext().getString(getStep().getTitleId()));
            View.OnClickListener backClickListener;
            // The back click goes through the state machine or the event bus, depending on the
            // cached account setting at the time this header is built.
            if (AccountCacheHolder.getInstance().getSettings().isStateMachineEnabled()){

                backClickListener = v -> {
                    StateMachineProvider
                            .getInstance()
                            .dispatch(new Event.Builder(
                                    FlowTrackerPreviousStepEvent.class));
                };

            } else {
                backClickListener = v -> {
                    ViaRiderApplication
                            .getInstance()
                            .getEventBus()
                            .post(new FlowBackEvent(false));
                };
            }
            headerView.setBackButton(backClickListener, screenIdentifier, shouldReturnToPrescheduled);


            // The policy is marked restricted unless prescheduling is allowed and on-demand
            // booking is not blocked.
            boolean enableReHeaderNotifications = featureToggleRepository.allowPreschedulingRides() && !featureToggleRepository.shouldBlockOnDemandBooking();
            BookingFlowTracker.getPolicy().setRestricted(!enableReHeaderNotifications);
        }

        headerView.setVisibility(shouldShowTracker ? View.VISIBLE : View.GONE);
    }

    /**
     * Replaces the working schedule, with a fresh RideSchedule and cleared recurring UI when none
     * is given, and then initializes the picker asynchronously. The "now" entry is shown when the
     * response has no opening timestamps or the caller asks for it. afterApplied receives true
     * from onSchedulerReady or false if setup fails.
     */
    public void applyTimeslotsResponse(@NonNull PrescheduledTimeslotsResponse response, @Nullable RideSchedule schedule, boolean shouldShowNow, boolean shouldTrackOpen, @Nullable ActionCallback<Boolean> afterApplied) {
        logger.debug("Prescheduling: setPrescheduledTimeSlotsResponse");
        updateFlowTrackingHeader();
        List<Long> availableDays = response.getTimeslotOpeningTs();

        boolean showNow = ListUtils.isEmpty(availableDays) || shouldShowNow;
        allowEmptyEnd = response.isAllowEmptyEndDateTimestamp();
        schedulePicker.setShowNow(showNow);
        // The old subscription and picker state are released in both branches before the new
        // conversion starts.
        if (schedule == null) {
            setRideSchedule(new RideSchedule());
            resetRecurringState();
            disposeScheduler();
        } else {
            disposeScheduler();
            setRideSchedule(schedule);
        }

        // Opening timestamps are in seconds and are multiplied into milliseconds, for example 60
        // becomes 60000; l is a Long, so the product is computed as a long and does not overflow
        // int.
        scheduleDisposable = Observable.fromIterable(response.getTimeslotOpeningTs())
                .subscribeOn(io.reactivex.schedulers.Schedulers.computation())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .map(l -> new Date(1000 * l))
                .toList()
                .subscribe(list -> setupScheduler(response, afterApplied, shouldShowNow, list),
                        throwable -> {
                    // Any exception thrown by setupScheduler or by the conversion ends up here,
                    // and the caller is told the apply failed.
                    logger.error("Prescheduling: error while init. scheduler.", throwable);
                    if (afterApplied != null){
                        afterApplied.call(false);
                    }
                });
        // The open event is logged at most once per load; loadTimeslotTabs passes false here, and
        // tab changes pass true.
        if(shouldTrackOpen){
            trackTimetableOpenOnce();
        }
    }

    /**
     * Clears the shared schedule and the analytics flags, then rebuilds the tabs in the
     * repository's fixed method order. Methods without timeslots get no tab, and only the first
     * method with timeslots is applied and reported to tabColorListener. With no cached responses,
     * the callback gets false and the tabs are left as they are.
     */
    public void loadTimeslotTabs(RideSchedule schedule, ActionCallback<Boolean> callback) {
        setRideSchedule(null);
        timetableOpenedTracked = false;
        openTracked = false;
        HashMap<String, PrescheduledTimeslotsResponse> responsesMap = PreschedulingTimeslotsRepository.getInstance().getResponses();

        if (responsesMap == null || (responsesMap != null && responsesMap.size() <= 0)) {
            if (callback != null) {
                callback.call(false);
            }
        } else {
            tabLayout.removeAllTabs();
            tabLayout.clearOnTabSelectedListeners();
            List<String> timeSlotsOrder = PreschedulingTimeslotsRepository.getInstance().getSupportedTimeSlotsFixedOrder();
            int displayedTabIndex = 0;

            if (!ListUtils.isEmpty(timeSlotsOrder)){
                for (String method : timeSlotsOrder) {
                    PrescheduledTimeslotsResponse response  = responsesMap.get(method);
                    // An empty method name with no entry of its own falls back to the response
                    // stored under the null key.
                    if (method != null && method.equals("") && response == null) {
                        response = responsesMap.get(null);
                    }
                    String label = null;
                    List<Long> timeSlotList = null;

                    if (response != null) {
                        label = response.getPrescheduledSelectorCallToAction();
                        timeSlotList = response.getTimeslotOpeningTs();
                    }

                    boolean hasTimeslots = !ListUtils.isEmpty(timeSlotList);
                    if (hasTimeslots) {
                        // Tabs are added only when the V3 flag is on; without it the tab count
                        // stays 0, so the layout is hidden and selectTabAt(0, false) runs below.
                        if (featureToggleRepository.isPreschedulingV3Enabled()) {
                            tabLayout.addTab(tabLayout.newTab().setTag(method).setText(label));
                        }

                        if(displayedTabIndex == 0) {
                            applyTimeslotsResponse(response, schedule, shouldShowNowOption(method), false, callback);
                            tabColorListener.onTabTimeslotsChanged(method, response);
                        }
                        displayedTabIndex++;
                    }
                }
            }

            // A single tab gives the rider no choice, so the strip is hidden and tab 0 is styled
            // without reloading.
            if(tabLayout.getTabCount() > 1) {
                tabLayout.setVisibility(View.VISIBLE);
            } else {
                tabLayout.setVisibility(View.GONE);
                selectTabAt(0,false);
            }
            // Re-attached here because clearOnTabSelectedListeners removed the listener earlier;
            // adding tabs ran with no listener, so it did not trigger reloads.
            setupTabListener();
        }
    }

    /**
     * The step is set before super.show so that the header refresh done through onRefreshFinished
     * reads the new step.
     */
    public void showWithStep(boolean withAnimation, boolean shouldTrack,boolean shouldShowPreviousStep, BookingFlowTrackingStep step) {
        setVisibility(View.VISIBLE);
        setStep(step);
        super.show(withAnimation, refresh -> onRefreshFinished(refresh), shouldTrack, shouldShowPreviousStep);
    }

    private void setStep(@NonNull BookingFlowTrackingStep step) {
        this.step = step;
    }

    /**
     * A null option means one-time (OT). The type is stored on the schedule (as OT anyway while
     * the switch is off), passed to the picker and shown in the title. The end date is then
     * recomputed, using the last available slot for OT or the end wheel's current date otherwise,
     * through the same resolveDate path as a wheel change.
     */
    @Override
    public void onRepeatOptionSelected(@Nullable RecurringOption option) {
        logger.verbose("onRepeatOptionSelected called ");

        RecurringType selectedType = option == null ? RecurringType.OT : option.getType();
        setRideScheduleRecurringSeriesType(selectedType);
        schedulePicker.setRecurringType(selectedType);
        updateRecurringTitle(option);

        onEndDayChanged(endDatePicker, -1, "", RecurringType.OT.equals(selectedType) ? schedulePicker.getLastAvailableTimeSlot() : endDatePicker.getCurrentDate());
        setRepeatEndTitleVisible(option);
    }

    /**
     * Logs at most once per load, tagged with the selected tab's method and the origin.
     */
    @Override
    public void onTimetableOpened() {
        if (!timetableOpenedTracked){
            timetableOpenedTracked = true;
            AnalyticsTracker.getInstance().trackAnalyticsLog(new TimetableOpenedAnalyticsLog(getSelectedTimeslotMethod(), origin));
        }
    }

    @Override
    public void onEndDayChanged(WheelDayPicker endDayPicker, int newPosition, String formattedDate, Date selectedDate) {
        applyEndDate(schedulePicker.resolveDate(selectedDate));
    }

    /**
     * A schedule that is in the future copies its start, end and formatted time into the saved
     * schedule, updates the title and re-applies the repeat choice. A null schedule, or one whose
     * start is at or before the current time, is treated as "now": the times are cleared, the
     * title reads now, the series becomes OT and the repeat row is hidden.
     */
    @Override
    public void onScheduleChanged(@Nullable RideSchedule schedule) {
        String newTime;

        logger.debug("Prescheduling: Schedule time changed: " + schedule);

        if (schedule != null && !isTimeInThePast(schedule)){
            getRideSchedule().setStartTime(schedule.getStartTime());
            getRideSchedule().setEndTime(schedule.getEndTime());
            getRideSchedule().setFormattedTime(schedule.getFormattedTime());

            newTime = formattedTime(schedule);
            scheduleTitleText.setText(newTime);
            // In custom-daily mode the weekday chip follows the new start day; in wheel mode the
            // wheel's option is re-applied so the end date and title stay in step.
            if (customDailySelected){
                recurringDaysLayout.selectDayOf(schedule.getStartTime());
                setRideScheduleRepeatButtonsContainerVisibility(View.VISIBLE);
            } else if (!ListUtils.isEmpty(seriesTypes)){
                applySelectedRepeatOption();
                setRideScheduleRepeatButtonsContainerVisibility(View.VISIBLE);
            }
        } else {
            getRideSchedule().setStartTime(null);
            getRideSchedule().setEndTime(null);
            getRideSchedule().setFormattedTime(null);
            newTime = getContext().getString(R.string.scheduler_now);
            scheduleTitleText.setText(newTime);
            onRepeatOptionSelected(repeatPicker.getOption(RecurringType.OT));
            setRideScheduleRepeatButtonsContainerVisibility(View.GONE);
        }
    }

    /**
     * Returns the start time of the schedule formatted for the title.
     *
     * @param schedule the schedule item
     * @return the formatted start time
     */
    private String formattedTime(RideSchedule schedule) {
        String newTime;
        Date selectedDate = schedule.getStartTime();
        // A start on today's date shows only the time; any other day uses the prescheduled
        // date-time format.
        if (DateFormatUtils.isSameDay(LocalDate.now().toDate(), selectedDate)) {
            newTime = DateFormatUtils.formatTime(selectedDate);
        } else {
            newTime = DateFormatUtils.getPrescheduledDateTimeFormatter().format(selectedDate);
            logger.debug(
                    String.format(
                            "getPrescheduledDateTimeFormatter: startTime %s, startTimeFormatted %s",
                            selectedDate, newTime));
        }
        return newTime;
    }

    /**
     * Compares the start time of the schedule with the current time.
     *
     * @param schedule the schedule item.
     * @return true when the schedule is shown as "now"
     */
    private boolean isTimeInThePast(RideSchedule schedule) {
        // A start exactly equal to the current time also counts as past, so it is shown as now.
        return DateFormatUtils.isSameOrAfter(new Date(), schedule.getStartTime());
    }

    public int getDisplayedSection() {
        return displayedSection;
    }

    @Override
    public BookingFlowTrackingHeaderView getFlowTrackingHeader() {
        // Looked up again by id on each call, not read from the headerView field.
        return findViewById(R.id.flowTrackingHeader);
    }

    /**
     * The repository is fetched lazily; the returned schedule is null between loadTimeslotTabs
     * clearing it and applyTimeslotsResponse saving a new one.
     */
    @Nullable
    public RideSchedule getRideSchedule() {
        if (rideScheduleRepository == null){
            rideScheduleRepository = RideScheduleRepository.getInstance();
        }
        return rideScheduleRepository.getRideSchedule();
    }

    /**
     * With no tab selected the position is -1, getTabAt returns null, and the method is "", which
     * is also what the untabbed layout gives.
     */
    public String getSelectedTimeslotMethod() {
        int selectedTabPosition = tabLayout.getSelectedTabPosition();
        TabLayout.Tab selectedTab = tabLayout.getTabAt(selectedTabPosition);
        return selectedTab != null? ((String) selectedTab.getTag()):"";
    }

    @Override
    public BookingFlowTrackingStep getStep() {
        return step;
    }

    /**
     * Loading hides the scroll content, the tabs and the bottom line, and plays the Lottie
     * spinner; finishing reverses this and cancels the animation. The tabs become visible again
     * here even if loadTimeslotTabs had hidden them.
     */
    @Override
    public void setLoading(boolean isLoading) {
        int loadingContentVisibility = isLoading ? View.GONE : View.VISIBLE;
        mainScrollView.setVisibility(loadingContentVisibility);
        tabLayout.setVisibility(loadingContentVisibility);
        callToActionLine.setVisibility(loadingContentVisibility);

        LottieAnimationView loadingProgress = findViewById(R.id.lavLottieLoadingProgress);
        loadingProgress.setVisibility(isLoading ? View.VISIBLE : View.GONE);
        if (isLoading){
            loadingProgress.playAnimation();
        } else {
            loadingProgress.cancelAnimation();
        }

        notifyHeightChanged();
    }

    /**
     * Does nothing in custom-daily mode, where the chips hold the choice in place of the wheel.
     */
    public void applySelectedRepeatOption() {
        if (!customDailySelected) {
            onRepeatOptionSelected(repeatPicker.getSelectedItem());
        }
    }

    @Override
    public void onClick(View clickedView) {
        // The ending and summary titles toggle their sections with animation. The repeat button
        // first restores the wheel to the saved series type when the schedule has an end date, and
        // then opens the repeat section without animation.
        switch (clickedView.getId()){
            case R.id.rlPreschedulingEndingBtn:
            case R.id.rlPreschedulingRepeatEndTitleContainer:
                showSection(DISPLAY_SECTION_ENDING, true);
                break;
            case R.id.rlPreschedulingRepeatBtn:
                if (getRideSchedule() != null && getRideSchedule().getRecurringEndDate() != null){
                    repeatPicker.setSelectedItem(getRideSchedule().getRecurringSeriesType());
                }
                requestSection(DISPLAY_SECTION_REPEAT);
                break;
            case R.id.rlPreschedulingRepeatButtonsContainer:
                showSection(DISPLAY_SECTION_REPEAT, true);
                break;
            case R.id.rlPreschedulingSummaryButtonsContainer:
                showSection(DISPLAY_SECTION_TIMESLOT, true);
                break;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Clears the recurring UI and disposes the pending conversion so that no callback reaches
        // a detached view.
        resetRecurringState();
        disposeScheduler();
    }

    /**
     * Reuses the calendar from the time dialog, moves it to the chosen day and sets the chosen
     * hour and minute with seconds and milliseconds zeroed. For example, 14:30 on a chosen day
     * becomes 14:30:00.000 on that day before it is passed to setStartTimestamp.
     */
    private void onStartTimeSet(Calendar calendar, Date selectedDay, TimePicker timePicker, int selectedHour, int selectedMinute) {
        calendar.setTime(selectedDay);
        calendar.set(Calendar.HOUR_OF_DAY, selectedHour);
        calendar.set(Calendar.MINUTE, selectedMinute);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        setStartTimestamp(calendar.getTime().getTime());
    }

    /**
     * The refresh result is not used; the header and height are updated either way.
     */
    private void onRefreshFinished(Boolean refreshSucceeded) {
        onFlowRefresh();
    }

    /**
     * Sends the scheduler-open event with the extra timetable data, then drops that data so a
     * later open in the same view lifetime cannot resend it.
     */
    private void trackTimetableOpenOnce() {
        if (!openTracked){
            openTracked = true;
            AnalyticsTracker.getInstance().trackAnalyticsLog(new SchedulerOpenAnalyticsLog(getContext(), origin, timetableAnalyticsOrigin));
            timetableAnalyticsOrigin = null;
        }
    }

    private void setupTabListener() {
        // Each call adds a listener; callers clear the existing listeners first so that a
        // selection reloads only once.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                int position = tab.getPosition();
                selectTabAt(position, true);
                AnalyticsTracker.getInstance().trackAnalyticsLog(new TabSelectedAnalyticsLog((String) tab.getTag()));
                // The repository remembers the tab's method so that other readers see the rider's
                // current choice.
                PreschedulingTimeslotsRepository.getInstance().setSelectedTimeslotMethod(getSelectedTimeslotMethod());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }

    /**
     * With the switch off, or in custom-daily mode, the generic recurring title is shown;
     * otherwise the option's title is inserted in lower case, or the word "ride" when there is no
     * option.
     */
    private void updateRecurringTitle(@Nullable RecurringOption option) {
        if (recurringToggle.isChecked()){
            if (customDailySelected) {
                recurringTitleText.setText(getContext().getString(R.string.scheduler_title_recurring_ride));
            } else {
                recurringTitleText.setText(getContext().getString(R.string.scheduler_title_recurring, option == null ? getContext().getString(R.string.ride) : option.getTitle().toLowerCase()));
            }
        }else {
            recurringTitleText.setText(getContext().getString(R.string.scheduler_title_recurring_ride));
        }
    }

    /**
     * With shouldUpdate, the tab's method is reloaded with a fresh schedule and the open is
     * tracked, and a successful load refreshes the picker. Every call restyles the tabs, reports
     * the book-ride drawable to tabColorListener, updates the subtitle and switches to the
     * timeslot section. Because shouldExpand is false there, the timeslot container keeps its
     * current visibility while the other two sections collapse.
     */
    private void selectTabAt(int position, boolean shouldUpdate) {
        int selectedColor = ContextCompat.getColor(getContext(), R.color.black);
        int foregroundColor = ContextCompat.getColor(getContext(), R.color.mid_text);
        if (shouldUpdate) {
            String method = ObjectUtils.resolveOrNull(() -> getTabTag(position));
            PrescheduledTimeslotsResponse response = PreschedulingTimeslotsRepository.getInstance().getTimeslotsFor(method);
            applyTimeslotsResponse(response, null, shouldShowNowOption(method), true, refresh -> onRefreshRequested(refresh));
            tabColorListener.onTabTimeslotsChanged(method, response);
        }
        tabLayout.setSelectedTabIndicatorColor(selectedColor);
        tabLayout.setTabTextColors(foregroundColor, selectedColor);
        tabColorListener.onTabColorChanged(R.drawable.btn_book_ride);
        updateSubtitleForMethod();
        applyDisplayedSection(0,  false, false);
    }

    /**
     * Only "arrival" and "departure" change the subtitle; any other method keeps the previous
     * text.
     */
    private void updateSubtitleForMethod() {
        String method = getSelectedTimeslotMethod();
        if (!TextUtils.isEmpty(method)) {
            if ("arrival".equals(method)) {
                subtitleText.setText(getContext().getString(R.string.scheduler_arrive_by_subtitle));
            } else if ("departure".equals(method)) {
                subtitleText.setText(getContext().getString(R.string.scheduler_depart_at_subtitle));
            }
        }
    }

    /**
     * The end switch is reset only when it is in use; otherwise its state is left alone.
     */
    private void clearRecurringSelection() {
        recurringDaysLayout.clearSelection();
        setRecurringToggleSwitchState(false);
        if (allowEmptyEnd) {
            setEndRecurringToggleSwitchState(false);
        }
    }

    private void onFlowRefresh() {
        updateFlowTrackingHeader();
        notifyHeightChanged();
    }

    /**
     * Collapses all three sections. Because the timeslot call passes shouldExpandCollapse as true
     * and shouldHide as true, the schedule container is hidden as well, and no analytics are
     * logged.
     */
    private void resetRecurringSections() {
        updateTimeslotSection(0, null, true, false, true);
        updateRepeatSection(1, null, true);
        updateEndRecurringSection(2, null, true, false);
    }

    /**
     * Detaches the listener around setChecked so that syncing the switch from code does not run
     * onRecurringChecked; the row's click listener is kept in step with the new state.
     */
    private void setRecurringToggleSwitchState(boolean isChecked){
        clearRecurringToggleListener();
        recurringToggle.setChecked(isChecked);
        setRecurringLayoutOnClickListener(isChecked);
        bindRecurringToggle();
    }

    /**
     * With shouldExpandCollapse off, the container's visibility is left alone and only the
     * accessibility label is refreshed. Otherwise hiding collapses it, an animated call toggles
     * it, and a plain call forces it open and refreshes the voice-over helpers.
     */
    private void updateTimeslotSection(int section, String method, boolean shouldHide, boolean withAnimation, boolean shouldExpandCollapse){
        if (shouldExpandCollapse) {
            if (shouldHide) {
                scheduleContainer.setVisibility(View.GONE);
                startTimeSelector.setChecked(false);
            } else if (withAnimation) {
                setOppositeVisibility(scheduleContainer);
                setOppositeCheckState(startTimeSelector);
                trackSectionChange(section, method, scheduleContainer);
            } else {
                scheduleContainer.setVisibility(View.VISIBLE);
                updateAccessibilityLabels();
                startTimeSelector.setChecked(true);
                trackSectionChange(section, method, scheduleContainer);
            }
        }
        // The announced action is expand when the container is hidden and collapse when it is
        // shown.
        boolean shouldExpand = scheduleContainer.getVisibility() == GONE;
        setExpandCollapseDelegate(shouldExpand, summaryButtons);
    }

    /**
     * Safe to call before any load: each step first checks for null, and the picker's own state is
     * released as well.
     */
    private void disposeScheduler() {
        if (scheduleDisposable != null){
            logger.debug("Prescheduling: dispose scheduler");
            scheduleDisposable.dispose();
        }
        if(schedulePicker != null) {
            schedulePicker.release();
        }
    }

    /**
     * Hiding collapses both the wheel and the chips. Otherwise, only while the switch is on, it
     * toggles whichever one the current mode uses and keeps the other hidden. With the switch off,
     * nothing opens and the row loses its accessibility delegate.
     */
    private void updateRepeatSection(int section, String method, boolean shouldHide){
        if (shouldHide) {
            repeatContent.setVisibility(View.GONE);
            recurringDaysLayout.setVisibility(View.GONE);
        } else if (recurringToggle.isChecked()) {
            if (customDailySelected){
                repeatContent.setVisibility(View.GONE);
                setOppositeVisibility(recurringDaysLayout);
            } else {
                setOppositeVisibility(repeatContent);
                recurringDaysLayout.setVisibility(View.GONE);
            }

            // Logs the repeat-section event only when something is now visible and the section is
            // changing from a different one.
            if ((repeatContent.getVisibility() == View.VISIBLE || recurringDaysLayout.getVisibility() == View.VISIBLE) && getDisplayedSection() != section) {
                AnalyticsTracker.getInstance().trackAnalyticsLog(new RepeatSectionAnalyticsLog(method));
            }
        }
        if (recurringToggle.isChecked()) {
            boolean shouldExpand = repeatContent.getVisibility() == GONE;
            setExpandCollapseDelegate(shouldExpand, repeatButtonsContainer);
        } else {
            repeatButtonsContainer.setAccessibilityDelegate(null);
        }
    }

    /**
     * On an animated open with a saved end date, the wheel is first scrolled to that date. The
     * content toggles only when an end is required or the end switch is on, so an optional end
     * that is switched off never expands.
     */
    private void updateEndRecurringSection(int section, String method, boolean shoudHide, boolean withAnimation) {

        if (withAnimation && getRideSchedule() != null
                && getRideSchedule().getRecurringEndDate() != null) {
            int foundIndex = endDatePicker.getPositionOf(getRideSchedule().getRecurringEndDate());
            if (foundIndex != -1) {
                endDatePicker.setSelectedItemPosition(foundIndex);
            }
        }
        if (shoudHide){
            repeatEndContainer.setVisibility(View.GONE);
            endRecurringSelector.setChecked(false);
        } else if (!allowEmptyEnd || endRecurringToggle.isChecked()) {
            setOppositeVisibility(repeatEndContainer);
            setOppositeCheckState(endRecurringSelector);
            trackSectionChange(section, method, repeatEndContainer);
        }
        if ( allowEmptyEnd && !endRecurringToggle.isChecked()) {
            repeatEndTitleContainer.setAccessibilityDelegate(null);
        }  else {
            boolean shouldExpand = repeatEndContainer.getVisibility() == GONE;
            setExpandCollapseDelegate(shouldExpand, repeatEndTitleContainer);
        }
    }

    private void setOppositeVisibility(View view) {
        view.setVisibility(oppositeVisibility(view));
    }

    private void setOppositeCheckState(CheckableImageView imageView) {
        imageView.setChecked(!imageView.isChecked());
    }

    /**
     * Only VISIBLE counts as shown, so an INVISIBLE view is turned VISIBLE.
     */
    private int oppositeVisibility(View view) {
        return view.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE;
    }

    /**
     * Opens a section without animation; both entry points always ask for the timeslot container
     * to expand or collapse.
     */
    public void requestSection(int newDisplayedSection) {
        showSection(newDisplayedSection, false);
    }

    public void showSection(int newDisplayedSection, boolean withAnimation) {
        applyDisplayedSection(newDisplayedSection, withAnimation, true);
    }

    /**
     * Opens the chosen section and collapses the other two, then records it and notifies the
     * flipper and height observers. For an index that is not one of the three constants, no
     * section changes, but displayedSection is still updated and listeners are still notified.
     */
    public void applyDisplayedSection(int newDisplayedSection, boolean withAnimation, boolean shouldExpand) {
        String method = getSelectedTimeslotMethod();

        if (newDisplayedSection == DISPLAY_SECTION_TIMESLOT) {
            updateTimeslotSection(newDisplayedSection, method, false, withAnimation, shouldExpand);
            updateRepeatSection(newDisplayedSection, method, true);
            updateEndRecurringSection(newDisplayedSection, method, true, withAnimation);
        } else if (newDisplayedSection == DISPLAY_SECTION_REPEAT) {
            updateTimeslotSection(newDisplayedSection, method, true, withAnimation, shouldExpand);
            updateRepeatSection(newDisplayedSection, method, false);
            updateEndRecurringSection(newDisplayedSection, method, true, withAnimation);
        } else if (newDisplayedSection == DISPLAY_SECTION_ENDING){
            updateTimeslotSection(newDisplayedSection, method, true, withAnimation, shouldExpand);
            updateRepeatSection(newDisplayedSection, method, true);
            updateEndRecurringSection(newDisplayedSection, method, false, withAnimation);
        }
        displayedSection = newDisplayedSection;

        if (flipperListener != null) {
            flipperListener.onSectionChanged(displayedSection);
        }
        notifyHeightChanged();
    }

    /**
     * Median-format slots shift by half their duration in milliseconds, and other formats use 0.
     * For example, a duration of 600 s gives 600 / 2 * 1000 = 300000 ms; an odd 601 s also gives
     * 300000, because the division is integer.
     */
    private long computeTimeslotOffset(@NonNull PrescheduledTimeslotsResponse ts) {
        return TimeslotFormatType.MEDIAN.equals(ts.getTimeslotFormatType()) ?
                ts.getTimeslotDurationSec().longValue() / 2L * 1000L : 0L;
    }

    /**
     * Listener and clickability change together, so the repeat row cannot be tapped while the
     * switch is off.
     */
    private void setRecurringLayoutOnClickListener(boolean isOn){
        repeatButtonsContainer.setOnClickListener(isOn? this:null);
        repeatButtonsContainer.setClickable(isOn);
    }

    private void setEndRecurringLayoutOnClickListener(boolean isOn){
        repeatEndTitleContainer.setOnClickListener(isOn? this:null);
        repeatEndTitleContainer.setClickable(isOn);
    }

    /**
     * Does nothing unless an optional end is allowed, because the switch is hidden otherwise. The
     * listener is detached while the state is set.
     */
    private void setEndRecurringToggleSwitchState(boolean isChecked){
        if (allowEmptyEnd) {
            clearEndToggleListener();
            endRecurringToggle.setChecked(isChecked);
            setEndRecurringLayoutOnClickListener(isChecked);
            bindEndRecurringToggle();
        }
    }

    /**
     * The end title appears only for a non-null, non-OT option while the recurring switch is on.
     */
    private void setRepeatEndTitleVisible(@Nullable RecurringOption option){
        RecurringType selected = option == null ? null : option.getType();
        boolean shouldBeVisible = selected != null && !RecurringType.OT.equals(selected);
        shouldBeVisible &= recurringToggle.isChecked();
        repeatEndTitleContainer.setVisibility(shouldBeVisible ? View.VISIBLE : View.GONE);
    }

    /**
     * With an optional end and its switch off, any date becomes null, so the schedule is saved as
     * open-ended. A non-null date is stored and shown as a capitalized formatted date in the
     * subtitle pattern; null shows the never-ending text. The text is updated even when there is
     * no schedule to store the date on.
     */
    private void applyEndDate(Date date){
        if (allowEmptyEnd && !endRecurringToggle.isChecked() && date != null){
            date = null;
        }
        RideSchedule schedule = getRideSchedule();
        if (schedule != null) {
            schedule.setRecurringEndDate(date);
        }
        String displayString;
        if (date != null){
            String dateStr = DateFormatUtils.formatDate(getContext(), date.getTime());
            displayString = getContext().getString(R.string.scheduler_title_repeat_end_subtitle_patten, DateTextUtils.capitalize(dateStr));
        } else {
            displayString = getContext().getString(R.string.scheduler_title_repeat_end_subtitle_never_ending);
        }
        endingText.setText(displayString);
    }

    private void setRideScheduleRepeatButtonsContainerVisibility(int visibility){
        // The observer is told only when the visibility actually changes, and before the change is
        // applied.
        if (repeatButtonsContainer.getVisibility() != visibility){
            if(heightChangeObserver != null){
                heightChangeObserver.onChanged(null);
            }
        }
        repeatButtonsContainer.setVisibility(visibility);
    }

    private void setRideScheduleRecurringSeriesType(RecurringType selectedType) {
        RideSchedule schedule = getRideSchedule();
        if (schedule != null){
            // While the switch is off, OT is stored whatever type was passed in.
            if (recurringToggle.isChecked()){
                schedule.setRecurringSeriesType(selectedType);
            }else {
                schedule.setRecurringSeriesType(RecurringType.OT);
            }
        }
    }

    /**
     * Saving null is allowed; loadTimeslotTabs uses it to clear the working schedule.
     */
    private void setRideSchedule(RideSchedule rideSchedule) {
        if (rideScheduleRepository == null){
            rideScheduleRepository = RideScheduleRepository.getInstance();
        }
        rideScheduleRepository.save(rideSchedule);
    }

    /**
     * disableNow is not used; only the header is refreshed.
     */
    @Override
    public void setInitialHeaderTexts(boolean disableNow) {
        updateFlowTrackingHeader();
    }

    public void setOnTabColorChanged(TabColorListener listener) {
        this.tabColorListener = listener;
    }

    /**
     * Must be set before loadTimeslotTabs, selectTabAt or selectTabAndLoad runs, since they call
     * it without a null check.
     */
    private TabColorListener tabColorListener;

    public interface TabColorListener {

        /**
         * Receives the tab's method and the response just applied for it, including from
         * selectTabAndLoad.
         */
        void onTabTimeslotsChanged(String timeslotsMethod, PrescheduledTimeslotsResponse timeslotsResponse);

        /**
         * In selectTabAt it receives a drawable resource id, R.drawable.btn_book_ride.
         */
        void onTabColorChanged(int color);

    }

    public static interface ScheduleFlipperListener {

        /**
         * Receives the section index recorded by applyDisplayedSection after each switch.
         */
        void onSectionChanged(int displayedSection);
    }

    /**
     * Replaces any earlier observer; pass null to stop height notifications.
     */
    public void setOnViewHeightChangeObserver(Observer<Void> observer) {
        heightChangeObserver = observer;
    }

    /**
     * Sent with the timetable-opened and scheduler-open analytics events.
     */
    public void setOrigin(String origin) {
        this.origin = origin;
    }

    public void setTimetableAnalytics(SchedulerOpenAnalyticsLog.TimetableAnalytics timetableAnalytics) {
        this.timetableAnalyticsOrigin = timetableAnalytics;
    }

    /**
     * Re-applies the wheel's option, which also recomputes the end date and title.
     */
    public void refreshTimeslots() {
        applySelectedRepeatOption();
    }

    public void setScheduleFlipperListener(ScheduleFlipperListener listener){
        this.flipperListener = listener;
    }

    /**
     * Stores the end wheel's current date, and optionally switches back to the timeslot section
     * without animation.
     */
    public void confirmEndDate(boolean shouldNavigate) {
        onEndDayChanged(endDatePicker, endDatePicker.getCurrentItemPosition(), endDatePicker.getCurrentTimeText(), endDatePicker.getCurrentDate());
        if (shouldNavigate){
            requestSection(DISPLAY_SECTION_TIMESLOT);
        }
    }

    /**
     * Clears the chips and switches, then resets the end wheel if it has been looked up.
     */
    public void resetRecurringState() {
        clearRecurringSelection();
        if (endDatePicker != null){
            endDatePicker.reset();
        }
    }

    /**
     * Child 1 re-applies the repeat choice and child 2 stores the end wheel's date; other children
     * do nothing.
     */
    public void onDisplayedChildChanged(int displayedChild){
        logger.debug("Proposal Drawer: confirmScheduleChange, displayedChild = " + displayedChild);
        if (displayedChild == 1) {
            refreshTimeslots();
        } else if (displayedChild == 2) {
            confirmEndDate(false);
        }
    }

    public void confirmScheduleChange() {
        schedulePicker.refresh();
    }

    /**
     * Moves the picker to the timestamp and routes its resulting schedule through
     * onScheduleChanged, so a past time falls back to now.
     */
    public void setStartTimestamp(long timestamp) {
        schedulePicker.setSelectedTime(timestamp);
        onScheduleChanged(schedulePicker.getRideSchedule());
    }

    /**
     * An empty method falls back to the first eligible slot type. For the tab whose tag matches,
     * the schedule is cloned so the caller's copy is not modified, saved, and applied with the tab
     * listeners cleared; onTabConfirmed then selects the tab and re-attaches the listener. A
     * matching tab without a cached response ends the search with nothing changed.
     */
    public void selectTabAndLoad(RideSchedule schedule, String method, List<String> eligibleTimeSlots) {
        if (TextUtils.isEmpty(method) && !ListUtils.isEmpty(eligibleTimeSlots)){
            method = eligibleTimeSlots.get(0);
        }
        if (!TextUtils.isEmpty(method)){
            int tabCount = tabLayout.getTabCount();
            for (int i = 0; i < tabCount; i++){
                TabLayout.Tab tab = tabLayout.getTabAt(i);
                String tag = tab != null ? ((String) tab.getTag()) : "";
                if (method.equals(tag)) {
                    RideSchedule scheduleToApply = schedule != null ? schedule.clone() : schedule;
                    PrescheduledTimeslotsResponse response = PreschedulingTimeslotsRepository.getInstance().getResponses().get(tag);
                    if (response != null) {
                        setRideSchedule(scheduleToApply);
                        tabLayout.clearOnTabSelectedListeners();
                        applyTimeslotsResponse(response, scheduleToApply, shouldShowNowOption(method), true, refresh -> onTabConfirmed(tab, refresh));
                        tabColorListener.onTabTimeslotsChanged(method, response);
                    }
                    break;
                }
            }
        }
    }
}
