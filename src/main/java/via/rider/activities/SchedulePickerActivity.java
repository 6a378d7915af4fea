/*
 * Lets a rider pick a pickup timeslot for a new prescheduled ride, or move an existing ride to a
 * new time. onCreate reads the intent extras, wires the views and sends a timeslots request.
 * onTimeslotsLoaded turns the returned second-based timestamps into Dates and hands them to the
 * picker. When the picker reports that it is initialised, onPickerReady applies the first
 * selection and the repeat options, then hides the progress view. Picker changes, the repeat
 * dialog and the end-date dialog all go through updateScheduleUi, which rewrites the summary text
 * and updates the shared recurringType and recurringEndDate fields. The set button either returns
 * the chosen RideSchedule as the result, or sends an edit request (sometimes after a scope dialog)
 * and returns the server's answer.
 */
package via.rider.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import bubble.dan.R;

import com.mparticle.MParticle;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import via.rider.RiderConsts;
import via.rider.adapters.RecurringOptionAdapter;
import via.rider.analytics.enums.AccessFromScreenEnum;
import via.rider.analytics.logs.preschedule.PrescheduleRideConfirmationImpressionAnalyticsLog;
import via.rider.analytics.logs.preschedule.PrescheduleRideRepeatImpressionAnalyticsLog;
import via.rider.analytics.logs.trip.SchedulerOpenAnalyticsLog;
import via.rider.components.CustomButton;
import via.rider.components.CustomTextView;
import via.rider.components.timepicker.timeslots.RideSchedule;
import via.rider.components.timepicker.timeslots.RideSchedulePicker;
import via.rider.components.timepicker.timeslots.ScheduleChangeListener;
import via.rider.dialog.PrescheduleConfirmationDialog;
import via.rider.dialog.EndDatePickerDialog;
import via.rider.dialog.RepeatOptionsDialog;
import via.rider.dialog.EditSeriesScopeDialog;
import via.rider.frontend.entity.auth.WhoAmI;
import via.rider.frontend.entity.location.LatLng;
import via.rider.frontend.entity.ride.PrescheduledConfirmationType;
import via.rider.frontend.entity.ride.recurring.PrescheduledRecurringSeries;
import via.rider.frontend.entity.ride.recurring.PrescheduledRecurringSeriesRide;
import via.rider.frontend.entity.ride.recurring.PrescheduledRecurringSeriesRideDetails;
import via.rider.frontend.entity.ride.recurring.RecurringOption;
import via.rider.frontend.entity.ride.recurring.RecurringType;
import via.rider.frontend.entity.ride.recurring.TimeslotFormatType;
import via.rider.frontend.request.PrescheduledTimeslotsRequest;
import via.rider.frontend.request.EditPrescheduledRecurringRideRequest;
import via.rider.frontend.response.PrescheduledRecurringRideResponse;
import via.rider.frontend.response.PrescheduledTimeslotsResponse;
import via.rider.tracking.AnalyticsTracker;
import via.rider.infra.analytics.AnalyticsLogger;
import via.rider.infra.frontend.error.APIError;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.utils.ConnectivityUtils;
import via.rider.infra.utils.Optional;
import via.rider.repository.PreschedulingTimeslotsRepository;
import via.rider.util.DateFormatUtils;

/**
 * Handles clicks on the repeat button, the end-date row, the set button and the refer-friends
 * view. It also receives the results of the repeat-options and end-date dialogs, which it creates
 * and registers itself on.
 */
public class SchedulePickerActivity extends BaseRiderActivity implements View.OnClickListener,
        RecurringOptionAdapter.OnRecurringOptionListener, EndDatePickerDialog.OnEndDateSelectedListener {

    private static final ViaLogger logger = ViaLogger.getLogger(SchedulePickerActivity.class);

    /**
     * The ride, series and schedule keys are reused on the result intents, so callers read results
     * with these same strings.
     */
    private static final String EXTRA_RIDE_TO_EDIT = "via.rider.activities.SchedulePickerActivity.EXTRA_RIDE_TO_EDIT";
    private static final String EXTRA_RIDE_SCHEDULE = "via.rider.activities.SchedulePickerActivity.EXTRA_RIDE_SCHEDULE";
    private static final String EXTRA_SERIES_TO_EDIT = "via.rider.activities.SchedulePickerActivity.EXTRA_SERIES_TO_EDIT";
    private static final String EXTRA_TIMESLOT_METHOD = "via.rider.activities.SchedulePickerActivity.EXTRA_TIMESLOT_METHOD";
    private static final String EXTRA_DEFAULT_TIME = "via.rider.activities.SchedulePickerActivity.EXTRA_DEFAULT_TIME";
    private static final String EXTRA_EDITED_RIDE = "via.rider.activities.SchedulePickerActivity.EXTRA_EDITED_RIDE";
    /**
     * These two keys carry another activity's prefix, so callers must put the extras under exactly
     * these strings.
     */
    private static final String EXTRA_ORIGIN = "via.rider.activities.MyNextJourneysActivity.EXTRA_ORIGIN";
    private static final String EXTRA_SELECTED_DATE = "via.rider.activities.MyNextJourneysActivity.EXTRA_SELECTED_DATE";

    private RelativeLayout schedulerView;
    private RelativeLayout progressLayout;
    private RideSchedulePicker schedulePicker;

    private CustomTextView pickupDateInfo;
    private CustomTextView headerText;
    private CustomTextView callToActionText;
    private CustomButton setPickupTimeButton;
    private LinearLayout smsInfoBox;

    private LinearLayout repeatButton;
    private CustomTextView scheduleEndInfo;
    private LinearLayout scheduleEndingInfo;
    private ImageView repeatLogo;
    private CustomTextView repeatButtonText;
    private CustomTextView toolbarTitle;
    private RepeatOptionsDialog repeatDialog;
    private EndDatePickerDialog endDateDialog;

    /**
     * Stays null until onTimeslotsLoaded, which is why updateScheduleUi checks it before reading
     * the sub-header.
     */
    private PrescheduledTimeslotsResponse timeslotsResponse;

    /**
     * When non-null the screen is in edit mode: the title and button text change, the repeat row
     * is hidden, no "now" slot is offered, and the set button sends an edit request instead of
     * returning a schedule.
     */
    private PrescheduledRecurringSeriesRide rideToEdit;
    private PrescheduledRecurringSeries seriesToEdit;

    /**
     * Filled from response.getSeriesTypes() in onPickerReady and passed to the repeat dialog, so
     * it is null if that dialog opens before the picker is ready.
     */
    private List<RecurringOption> recurringOptions;
    /**
     * Taken from the incoming schedule only for a non-OT type. Otherwise onPickerReady sets it to
     * the picker's last available slot. Later end-date choices overwrite it, and
     * returnSelectedSchedule uses it as the end date for any non-OT type.
     */
    private Date recurringEndDate;
    /**
     * Can become null in onCreate when the incoming schedule has no type, which is why several
     * reads guard against null.
     */
    private RecurringType recurringType = RecurringType.OT;

    /**
     * Set to "none" in onPickerReady and replaced with the option's type name only when an option
     * is picked while the repeat dialog is open. It is reported as repeat_method in the
     * set_prescheduled_ride event.
     */
    private String repeatMethod;

    private ScrollView scrollView;

    private RelativeLayout repeatButtonLayout;

    /**
     * Passed unchanged into the timeslots request; stays null when the extra is absent.
     */
    private String timeslotMethod;

    @Override
    protected int getNavigationIconRes() {
        return R.drawable.ic_back_arrow;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.scheduler_picker_activity;
    }

    @Override
    public int getToolbarId() {
        return R.id.toolbar;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getIntent().hasExtra(EXTRA_RIDE_TO_EDIT)) {
            this.rideToEdit = (PrescheduledRecurringSeriesRide)getIntent().getSerializableExtra(EXTRA_RIDE_TO_EDIT);
        }

        if (getIntent().hasExtra(EXTRA_RIDE_SCHEDULE)) {
            RideSchedule schedule = (RideSchedule)getIntent().getSerializableExtra(EXTRA_RIDE_SCHEDULE);
            this.recurringType = schedule.getRecurringSeriesType();
            // For an OT or missing type the end date stays null here, so onPickerReady later fills
            // it from the last available timeslot.
            if (schedule.getRecurringEndDate() != null && this.recurringType != null && !this.recurringType.equals(RecurringType.OT)) {
                this.recurringEndDate = schedule.getRecurringEndDate();
            }
        }

        if (getIntent().hasExtra(EXTRA_SERIES_TO_EDIT)) {
            this.seriesToEdit = (PrescheduledRecurringSeries)getIntent().getSerializableExtra(EXTRA_SERIES_TO_EDIT);
        }

        if (getIntent().hasExtra(EXTRA_TIMESLOT_METHOD)) {
            this.timeslotMethod = getIntent().getStringExtra(EXTRA_TIMESLOT_METHOD);
        }

        this.toolbarTitle = (CustomTextView)toolbar.findViewById(R.id.toolbar_title);
        this.toolbarTitle.setText(this.rideToEdit == null ?
                R.string.scheduler_header : R.string.scheduler_edit_header);

        this.repeatButtonLayout = (RelativeLayout)findViewById(R.id.rlRepeatButton);
        // Repeating is only offered for new rides, so the whole repeat row is removed in edit
        // mode.
        this.repeatButtonLayout.setVisibility(this.rideToEdit == null ? View.VISIBLE : View.GONE);

        AnalyticsTracker.getInstance().trackAnalyticsLog(new SchedulerOpenAnalyticsLog(this, getIntent().getStringExtra(EXTRA_ORIGIN), null));

        this.schedulerView = (RelativeLayout)findViewById(R.id.rlSchedulerView);
        this.progressLayout = (RelativeLayout)findViewById(R.id.progress_layout);
        this.scheduleEndInfo = (CustomTextView)findViewById(R.id.tvScheduleEndInfo);
        this.scheduleEndingInfo = (LinearLayout)findViewById(R.id.llScheduleEndingInfo);
        scheduleEndingInfo.setOnClickListener(this);
        this.repeatButton = (LinearLayout)findViewById(R.id.llRepeatBtn);
        repeatButton.setOnClickListener(this);
        this.repeatLogo = (ImageView)findViewById(R.id.ivRepeatLogo);
        this.repeatButtonText = (CustomTextView)findViewById(R.id.tvRepeatBtnText);

        this.setPickupTimeButton = (CustomButton)findViewById(R.id.btnSetPickupTime);
        this.setPickupTimeButton.setText(this.rideToEdit == null ? R.string.scheduler_set_time_btn : R.string.scheduler_update_time_btn);
        this.setPickupTimeButton.setOnClickListener(this);
        this.pickupDateInfo = (CustomTextView)findViewById(R.id.tvPuckupDateInfo);
        this.schedulePicker = findViewById(R.id.tpSchedulePicker);
        // Matches the "now" slot that onTimeslotsLoaded adds only when no ride is being edited.
        schedulePicker.setShowNow(rideToEdit == null);

        // The picker gets OT whenever the incoming schedule had no type.
        schedulePicker.setRecurringType(recurringType == null ? RecurringType.OT : recurringType);
        this.callToActionText = (CustomTextView)findViewById(R.id.tvSchedulerHeader);
        this.headerText = (CustomTextView)findViewById(R.id.tvSchedulerSubHeader);

        // The progress view is hidden again by onPickerReady or onTimeslotsError. An empty
        // timeslot list closes the screen with the progress still showing.
        setProgressVisible(true);

        // Get booking options
        PrescheduledTimeslotsRequest request = new PrescheduledTimeslotsRequest(getWhoAmI(),
                getClientDetails(),
                getCityId(),
                getSeriesOrigin(),
                getSeriesDestination(),
                timeslotMethod,
                this::onTimeslotsLoaded,
                this::onTimeslotsError);
        // The answer arrives through onTimeslotsLoaded or onTimeslotsError. Origin and destination
        // are null unless a series with those details was passed in.
        request.send();

        // Each schedule change, including a null one when nothing is chosen, refreshes the summary
        // and the repeat controls.
        schedulePicker.setScheduleListener(new ScheduleChangeListener() {

            @Override
            public void onScheduleChanged(@Nullable RideSchedule schedule) {
                logger.debug("Schedule time changed: " + schedule);
                updateScheduleUi(schedule);
            }
        });

        this.smsInfoBox = (LinearLayout)findViewById(R.id.llSchedulerSmsInfoBox);

        this.scrollView = (ScrollView)findViewById(R.id.svScheduler);
    }

    private void onTimeslotsLoaded(PrescheduledTimeslotsResponse response) {
        logger.debug("Got PrescheduledTimeslotsResponse: " + response);

        // A null or empty list leaves nothing to pick, so the screen ends with RESULT_CANCELED and
        // no data.
        if (response.getTimeslotOpeningTs() == null || response.getTimeslotOpeningTs().isEmpty()) {
            cancelAndFinish(null, 0);
            return;
        }

        List<Date> supportedTimeslots = new ArrayList<>();

        // "Now" option, offered only when not editing an existing ride
        if (this.rideToEdit == null) {

            // One millisecond after the epoch serves as the "now" marker. returnSelectedSchedule
            // reports any start of 1 ms or less as is_asap "Yes", and applyDefaultTime selects 1L
            // for the same entry.
            supportedTimeslots.add(new Date(1));
        }

        for (Long timeslot : response.getTimeslotOpeningTs()) {
            // The server sends seconds, so each value is scaled to milliseconds; for example, 3600
            // becomes 3,600,000.
            supportedTimeslots.add(new Date(timeslot * 1000L));
        }

        this.timeslotsResponse = response;

        // Server-provided texts replace the layout defaults only when they are non-empty.
        // Otherwise the edit/new text set in onCreate stays.
        if (!TextUtils.isEmpty(timeslotsResponse.getPrescheduledSelectorCallToAction())) {
            this.callToActionText.setText(timeslotsResponse.getPrescheduledSelectorCallToAction());
        }
        if (!TextUtils.isEmpty(timeslotsResponse.getPrescheduledSelectorHeader())) {
            this.headerText.setText(timeslotsResponse.getPrescheduledSelectorHeader());
        }
        if (!TextUtils.isEmpty(timeslotsResponse.getPrescheduledSelectionButtonText())) {
            this.setPickupTimeButton.setText(timeslotsResponse.getPrescheduledSelectionButtonText());
        }

        // The finished listener is registered before the timeslots are handed over. The lambda
        // captures this list, so onPickerReady matches the selected date against the same entries,
        // "now" marker included.
        schedulePicker.setPickerInitializationFinishedListener(() -> onPickerReady(supportedTimeslots, response));
        schedulePicker.setTimeslots(supportedTimeslots, response.getTimeslotDurationSec(), response.getTimeslotFormatType(), getTimeslotOffsetMs(response));
    }

    /**
     * Hides the progress view and shows the error. cancelAndFinish is passed as the dialog's
     * callback, so the screen closes with RESULT_CANCELED.
     */
    private void onTimeslotsError(APIError error) {
        logger.debug("Got PrescheduledTimeslots error: " + error.getMessage());
        setProgressVisible(false);

        showErrorDialog(error, this::cancelAndFinish);
    }

    /**
     * Called only after a delay from updateScheduleUi, so the info box shown in that same call is
     * inside the scrolled content.
     */
    private void scrollToBottom() {
        this.scrollView.fullScroll(ScrollView.FOCUS_DOWN);
   }

    /**
     * Records the first-opening timestamp of the old and new ride details. The success path passes
     * null, so error_type is added only for a failed edit with a non-empty class name.
     */
    private void logEditRideAnalytics(@NonNull final PrescheduledRecurringSeriesRideDetails oldRide,
            @NonNull final PrescheduledRecurringSeriesRideDetails newRide, @NonNull final String errorType) {

        AnalyticsLogger.logCustomProperty("edit_prescheduled_ride", MParticle.EventType.Other, new HashMap<String, String>() {

            {
                put("new_time", String.valueOf(newRide.getFirstOpeningTimeSlotsTs()));
                put("old_time", String.valueOf(oldRide.getFirstOpeningTimeSlotsTs()));
                if (!TextUtils.isEmpty(errorType)) {
                    put("error_type", errorType);
                }
            }
        });
    }

    /**
     * A RESERVED confirmation type is logged as a confirmation impression; every other type, null
     * included, is logged as a repeat impression.
     */
    private void trackConfirmationImpression(PrescheduledRecurringRideResponse response) {
        PrescheduleRideConfirmationImpressionAnalyticsLog log = PrescheduledConfirmationType.RESERVED.equals(response.getConfirmationType()) ?
                new PrescheduleRideConfirmationImpressionAnalyticsLog(response) :
                new PrescheduleRideRepeatImpressionAnalyticsLog(response);

        AnalyticsTracker.getInstance().trackAnalyticsLog(log);
    }

    /**
     * Decides the first selection in order: an incoming schedule with a start after the epoch,
     * then a positive default time, then the "now" marker. The marker is used only when neither
     * extra exists. A default-time extra of 0, or a schedule extra without a usable start, leaves
     * the picker's own selection untouched.
     */
    private void applyDefaultTime() {
        if (this.schedulePicker == null) {
            return;
        }

        // Try existing schedule first
        if (getIntent().hasExtra(EXTRA_RIDE_SCHEDULE)) {
            RideSchedule existingSchedule = (RideSchedule)getIntent().getSerializableExtra(EXTRA_RIDE_SCHEDULE);
            if (existingSchedule != null && existingSchedule.getStartTime() != null &&
                    existingSchedule.getStartTime().getTime() > 0) {

                // The incoming schedule's type is applied together with its time, so the picker
                // shows the matching mode.
                this.schedulePicker.setRecurringType(existingSchedule.getRecurringSeriesType());
                this.schedulePicker.setSelectedTime(existingSchedule.getStartTime().getTime());
                return;
            }
        }

        // Try default time
        if (getIntent().hasExtra(EXTRA_DEFAULT_TIME)) {
            long defaultTime = getIntent().getLongExtra(EXTRA_DEFAULT_TIME, 0);
            if (defaultTime > 0) {
                this.schedulePicker.setSelectedTime(defaultTime);
            }
        }

        // Use ASAP if none applied
        if (!getIntent().hasExtra(EXTRA_RIDE_SCHEDULE) && !getIntent().hasExtra(EXTRA_DEFAULT_TIME)) {
            this.schedulePicker.setSelectedTime(1L);
        }
    }

    /**
     * Returns RESULT_OK in every case. A null schedule yields an intent with no schedule extra,
     * and callers must treat that as "no selection".
     */
    private void returnSelectedSchedule(@Nullable RideSchedule schedule) {

        Intent result = new Intent();

        if (schedule != null) {
            AnalyticsLogger.logCustomProperty("set_prescheduled_ride", MParticle.EventType.Other, new HashMap<String, String>() {

                {
                    // The timestamp is sent in seconds. For example, a start of 1 ms gives "0" and
                    // is_asap "Yes", while a start of 5000 ms gives "5" and "No". A null start
                    // keeps "0" and "Yes".
                    String timestamp = String.valueOf(0);
                    Date startTime = schedule.getStartTime();
                    String value = "Yes";
                    if (startTime != null) {
                        timestamp = String.valueOf(startTime.getTime() / 1000);
                        if (startTime.getTime() > 1) {
                            value = "No";
                        }
                    }

                    put("origin", getIntent().getStringExtra(EXTRA_ORIGIN));
                    put("selected_time", timestamp);
                    put("repeat_method", repeatMethod);
                    put("prebook_options", PreschedulingTimeslotsRepository.getInstance().containsTodayNowBookingType() ? "combined" : "prebook");
                    put("is_asap", value);
                }
            });

            // Runs before the type is overwritten below, so the UI reflects the type the picker
            // put on the schedule. The returned schedule then carries this screen's recurringType.
            updateScheduleUi(schedule);

            schedule.setRecurringSeriesType(this.recurringType);
            // An OT schedule ends on the picker's selected day. Any other type uses
            // recurringEndDate from the picker defaults or the end-date dialog.
            schedule.setRecurringEndDate(this.recurringType.equals(RecurringType.OT) ? schedulePicker.getSelectedDay() : recurringEndDate);

            result.putExtra(EXTRA_RIDE_SCHEDULE, schedule);
        }

        setResult(RESULT_OK, result);
        finish();
    }

    private void showRepeatDialog() {
        // Builds a new dialog only when none is open, so repeated taps do not stack dialogs. It
        // passes the picker's current date and the options loaded in onPickerReady.
        if ((this.repeatDialog == null) || (!this.repeatDialog.isShowing())) {
            AnalyticsLogger.logCustomEvent("repeat_this_journey_click");

            this.repeatDialog = new RepeatOptionsDialog(this, this, null, this.schedulePicker.getDate(), this.recurringOptions);
            this.repeatDialog.show();
        }
    }

    private void showEndDateDialog() {
        if ((this.endDateDialog == null) || (!this.endDateDialog.isShowing())) {
            // The dialog starts at the current end date, lets the rider choose among the picker's
            // days, and reports back through onEndDateSelected.
            this.endDateDialog = new EndDatePickerDialog(this, this.schedulePicker.getDays(), this.recurringEndDate, this);
            this.endDateDialog.show();
        }
    }

    private void updateScheduleUi(@Nullable RideSchedule schedule) {

        // Scrolls only when the info box goes from hidden to shown. The 400 ms delay lets the box
        // become visible before the scroll measures the content.
        if (smsInfoBox.getVisibility() == View.GONE && schedule != null) {
            new Handler().postDelayed(this::scrollToBottom, 400);
        }

        // Repeating needs a selection, so the button is disabled and dimmed while the schedule is
        // null.
        this.repeatButton.setEnabled(schedule != null);
        this.repeatButton.setAlpha(schedule != null ? RiderConsts.ENABLED_ALPHA : RiderConsts.DISABLED_ALPHA);
        this.smsInfoBox.setVisibility(schedule == null ? View.GONE : View.VISIBLE);

        // A START_TIME schedule with a non-empty server sub-header shows that sub-header instead
        // of any computed date text.
        if (schedule != null && TimeslotFormatType.START_TIME.equals(schedule.getTimeSlotFormatType())
                && this.timeslotsResponse != null && !TextUtils.isEmpty(timeslotsResponse.getPrescheduledSelectorSubHeader())) {
            // Set sub-header text
            this.pickupDateInfo.setText(this.timeslotsResponse.getPrescheduledSelectorSubHeader());
        } else if (schedule == null) {
            // With no selection the summary falls back to today's "now" text, and the repeat
            // button returns to its default icon and label.
            this.pickupDateInfo.setText(getString(R.string.scheduler_time_today_now, DateFormatUtils.formatShortDate(new Date())));
            this.repeatLogo.setImageResource(R.drawable.repeat_schedule_image_selector);
            this.repeatButtonText.setText(R.string.scheduler_repeat_btn_text);
        } else {
            // True when the slot is a single instant, meaning there is no end or the end equals
            // the start. Only the start time is shown then. For example, a start of 10:00 with an
            // end of 10:30 shows the formatted range instead.
            boolean singleTimeSchedule = schedule.getStartTime() != null &&
                    (schedule.getEndTime() == null || schedule.getStartTime().getTime() == schedule.getEndTime().getTime());
            // A missing type is formatted the same way as OT.
            if (schedule.getRecurringSeriesType() == null || schedule.getRecurringSeriesType().equals(RecurringType.OT)) {
                // One-time ride: today or a specific date
                if (DateUtils.isToday(schedule.getStartTime().getTime())) {
                    this.pickupDateInfo.setText(singleTimeSchedule ?
                            getString(R.string.scheduler_edit_ride_pickup_today_time_info,
                                    DateFormatUtils.formatShortDate(new Date()),
                                    DateFormatUtils.formatTime(schedule.getStartTime())) :
                            getString(R.string.scheduler_time_today_between,
                                    DateFormatUtils.formatShortDate(new Date()), schedule.getFormattedTime()));
                }
                else {
                    this.pickupDateInfo.setText(singleTimeSchedule ?
                            getString(R.string.scheduler_edit_ride_pickup_date_time_info,
                                    DateFormatUtils.formatLongDate(schedule.getStartTime()),
                                    DateFormatUtils.formatTime(schedule.getStartTime())) :
                            getString(R.string.scheduler_single_ride_pickup_date_info,
                                    DateFormatUtils.formatLongDate(schedule.getStartTime()),
                                    schedule.getFormattedTime()));
                }
            } else {
                // Show weekly recurring time info
                if (schedule.getRecurringSeriesType().equals(RecurringType.W)) {
                    // Weekly text shows the weekday of the start. Types other than W and D leave
                    // the summary text unchanged.
                    this.pickupDateInfo.setText(singleTimeSchedule ?
                            getString(R.string.scheduler_edit_ride_pickup_weekly_time_info,
                                    DateFormatUtils.formatDayOfWeek(schedule.getStartTime()),
                                    DateFormatUtils.formatTime(schedule.getStartTime())) :
                            getString(R.string.scheduler_weekly_ride_pickup_date_info,
                                    DateFormatUtils.formatDayOfWeek(schedule.getStartTime()),
                                    schedule.getFormattedTime()));
                }
                // Show daily recurring time info
                else if (schedule.getRecurringSeriesType().equals(RecurringType.D)) {
                    this.pickupDateInfo.setText(singleTimeSchedule ?
                            getString(R.string.scheduler_daily_ride_pickup_daily_info,
                                    DateFormatUtils.formatTime(schedule.getStartTime())) :
                            getString(R.string.scheduler_daily_ride_pickup_date_info,
                                    schedule.getFormattedTime()));
                }
            }
        }

        // A null schedule or an OT schedule resets the type to OT and hides the end-date row. A
        // schedule with a null type does not equal OT, so it goes to the end-date branch.
        if (schedule == null || RecurringType.OT.equals(schedule.getRecurringSeriesType())) {
            this.recurringType = RecurringType.OT;
            this.schedulePicker.setRecurringType(this.recurringType);
            this.scheduleEndingInfo.setVisibility(View.GONE);
        }
        else {
            this.scheduleEndInfo.setText(getString(R.string.scheduler_ending_date_info,
                    DateFormatUtils.formatDate(this.recurringEndDate)));
            this.scheduleEndingInfo.setVisibility(View.VISIBLE);
        }

        if (schedule != null && schedule.getStartTime() != null) {
            // Gives accessibility services a spoken form of the selected start time.
            this.schedulePicker.setContentDescription(DateFormatUtils.getContentDescriptionFormat().format(schedule.getStartTime()));
        }
    }

    /**
     * Shows exactly one of the progress view and the scheduler view at any time.
     */
    private void setProgressVisible(boolean visible) {
        this.progressLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
        this.schedulerView.setVisibility(visible ? View.GONE : View.VISIBLE);
    }

    private void confirmEditSeries(@NonNull PrescheduledRecurringSeriesRide rideToEdit,
                                                                    @NonNull PrescheduledRecurringSeriesRide editedRide) {
        // "Single" edits only this ride and "all" edits the whole series. Both send the same
        // edited ride and differ only in the editAllInSeries flag.
        EditSeriesScopeDialog dialog = new EditSeriesScopeDialog(this, new EditSeriesScopeDialog.OnEditScopeListener() {
            @Override
            public void onEditSingle() {
                logger.debug("Edit single ride in series");
                sendEditRequest(rideToEdit, editedRide, false);
            }

            @Override
            public void onEditAll() {
                logger.debug("Edit all rides in series");
                sendEditRequest(rideToEdit, editedRide, true);
            }
        }, getString(R.string.scheduler_edit_all_in_series_msg),
                getString(R.string.scheduler_edit_all_in_series_yes_explanation),
                getString(R.string.scheduler_edit_all_in_series_no_explanation),
                R.drawable.ic_scheduler_repeat_enabled);

        dialog.show();
    }

    private void sendEditRequest(PrescheduledRecurringSeriesRide rideToEdit,
                                                                PrescheduledRecurringSeriesRide editedRide,
                                                                boolean editAllInSeries) {
        // Returns without feedback when the device is offline or has no credentials. The progress
        // view is turned on only after these checks pass, so the screen stays usable.
        Optional credentials = sessionManager.getCredentials();
        if(!ConnectivityUtils.isConnected(this) || !credentials.isPresent()) {
            return;
        }
        setProgressVisible(true);
        // Both callbacks capture the original and edited rides so their analytics can compare old
        // and new times.
        EditPrescheduledRecurringRideRequest request =
                new EditPrescheduledRecurringRideRequest((WhoAmI) credentials.get(),
                        getClientDetails(),
                        editedRide,
                        editAllInSeries,
                        getCityId(),
                        (response) -> onEditResponse(rideToEdit, editedRide, response),
                        (error) -> onEditError(rideToEdit, editedRide, error));

        request.send();
    }

    private void returnEditedRide(PrescheduledRecurringRideResponse response) {
        Intent result = new Intent();
        // Returns the original ride and the server's updated rides and series under the same keys
        // the caller used for the input, plus EXTRA_EDITED_RIDE.
        result.putExtra(EXTRA_RIDE_TO_EDIT, this.rideToEdit);
        result.putExtra(EXTRA_EDITED_RIDE, response.getPrescheduledRecurringSeriesRides());
        result.putExtra(EXTRA_SERIES_TO_EDIT, response.getPrescheduledRecurringSeries());
        setResult(RESULT_OK, result);
        finish();
    }

    /**
     * Builds a copy with new start and end times in seconds, keeping the ride id, the series id
     * and the timeslot method. For example, a start of 3,600,000 ms becomes 3600. A missing end
     * falls back to the start. With no selection the original ride is returned unchanged.
     */
    private PrescheduledRecurringSeriesRide buildEditedRide(PrescheduledRecurringSeriesRide originalRide) {

        PrescheduledRecurringSeriesRide ride = originalRide;
        RideSchedule schedule = this.schedulePicker.getRideSchedule();
        if (schedule != null) {
            PrescheduledRecurringSeriesRideDetails details = new PrescheduledRecurringSeriesRideDetails(
                    schedule.getStartTime().getTime() / 1000,
                    (schedule.getEndTime() != null ? schedule.getEndTime() : schedule.getStartTime()).getTime() / 1000,
                    originalRide.getPrescheduledRecurringSeriesRideDetails().getTimeslotMethod(),
                    null, null, null, null, null);
            ride = new PrescheduledRecurringSeriesRide(originalRide.getId(), details, originalRide.getSeriesId());
        }

        return ride;
    }

    private LatLng getSeriesDestination() {
        PrescheduledRecurringSeries series = this.seriesToEdit;
        // Returns null unless a series with details and a destination was passed in, so the
        // timeslots request goes out without a destination for new rides.
        return series == null || series.getPrescheduledRecurringSeriesDetails() == null ||
                series.getPrescheduledRecurringSeriesDetails().getDestination() == null ? null :
                        series.getPrescheduledRecurringSeriesDetails().getDestination().getLatLng();
    }

    private LatLng getSeriesOrigin() {
        PrescheduledRecurringSeries series = this.seriesToEdit;
        // Same null-safe chain as the destination, applied to the series origin.
        return series == null || series.getPrescheduledRecurringSeriesDetails() == null ||
                series.getPrescheduledRecurringSeriesDetails().getOrigin() == null ? null :
                        series.getPrescheduledRecurringSeriesDetails().getOrigin().getLatLng();
    }

    /**
     * MEDIAN slots are shifted by half their duration in milliseconds; other formats are not
     * shifted. For example, 1800 s gives 900,000 ms. Integer division drops half a second, so 45 s
     * gives 22,000 ms.
     */
    private long getTimeslotOffsetMs(PrescheduledTimeslotsResponse response) {
        // Median format: offset by half the timeslot duration
        return TimeslotFormatType.MEDIAN.equals(response.getTimeslotFormatType()) ?
                response.getTimeslotDurationSec().longValue() / 2L * 1000L : 0;
    }

    /**
     * Matches by calendar day, not exact time. A selected date therefore counts as available
     * whenever any slot falls on that day, including the "now" marker's day.
     */
    private boolean containsDate(List<Date> list, Date date) {
        for (Date listDate : list) {
            if (DateFormatUtils.isSameDay(listDate, date)) {
                return true;
            }
        }
        return false;
    }

    // Request callbacks

    private void onEditResponse(PrescheduledRecurringSeriesRide rideToEdit,
                                                    PrescheduledRecurringSeriesRide editedRide,
                                                    PrescheduledRecurringRideResponse response) {
        // A null response only hides the progress view and leaves the screen open. A response with
        // an empty title returns at once. Otherwise a confirmation dialog is shown, and closing it
        // returns the result.
        logger.debug("EditPrescheduledRecurringRideRequest: response = " + response);

        logEditRideAnalytics(rideToEdit.getPrescheduledRecurringSeriesRideDetails(),
                editedRide.getPrescheduledRecurringSeriesRideDetails(), null);

        setProgressVisible(false);
        if (response != null) {
            if (TextUtils.isEmpty(response.getTitle())) {
                returnEditedRide(response);
                return;
            }
            PrescheduleConfirmationDialog dialog = new PrescheduleConfirmationDialog(this, response, false);
            dialog.setOnDismissListener(dialog1 -> {

                onConfirmationDismissed(response, dialog1);
            });
            dialog.show();
            trackConfirmationImpression(response);
        }
    }

    private void onEditError(PrescheduledRecurringSeriesRide rideToEdit,
                                                PrescheduledRecurringSeriesRide editedRide,
                                                APIError error) {
        logger.debug("EditPrescheduledRecurringRideRequest: error = " + error);

        // The failure is logged with the error's class name as error_type before the shared API
        // error handling runs.
        logEditRideAnalytics(rideToEdit.getPrescheduledRecurringSeriesRideDetails(),
                editedRide.getPrescheduledRecurringSeriesRideDetails(),
                error.getClass().getName());

        setProgressVisible(false);

        try {
            // Any throwable from the shared handler is shown in an error dialog with no callback,
            // so the screen stays open for another try.
            handleApiError(error, AccessFromScreenEnum.SchedulePicker);
        } catch (Throwable caught) {
            showErrorDialog(caught, null);
        }
    }

    private void onConfirmationDismissed(PrescheduledRecurringRideResponse response, DialogInterface dialog) {
        // Returns the result only once the rider has closed the confirmation dialog.
        returnEditedRide(response);
    }

    /**
     * Runs once the picker has the timeslots. It sets the default end date first, then the
     * selection, then the summary and the repeat options, and hides the progress view last.
     */
    private void onPickerReady(List<Date> supportedTimeslots, PrescheduledTimeslotsResponse response) {

        if (this.recurringEndDate == null) {
            // Update recurring end date
            this.recurringEndDate = this.schedulePicker.getLastAvailableTimeSlot();
        }

        // Apply the selected date if it matches an available timeslot, otherwise the default time
        if (getIntent().hasExtra(EXTRA_SELECTED_DATE)) {
            Date d = (Date)getIntent().getSerializableExtra(EXTRA_SELECTED_DATE);
            // The requested date is used only if some slot falls on its day; otherwise the usual
            // default order in applyDefaultTime applies.
            if (containsDate(supportedTimeslots, d)) {
                this.schedulePicker.setSelectedTime(d.getTime());
            } else {
                applyDefaultTime();
            }
        } else {
            applyDefaultTime();
        }

        updateScheduleUi(this.schedulePicker.getRideSchedule());

        this.recurringOptions = response.getSeriesTypes();
        // Without series types from the server, both the repeat row and its button are hidden.
        if (this.recurringOptions == null || this.recurringOptions.isEmpty()) {
            this.repeatButtonLayout.setVisibility(View.GONE);
            this.repeatButton.setVisibility(View.GONE);
        } else {
            if (this.recurringType != null) {
                // Re-selects the option matching the incoming type so the button label, the picker
                // mode and the summary agree. The dialog is closed at this point, so repeatMethod
                // is not set.
                for (RecurringOption option : recurringOptions) {
                    if (this.recurringType.equals(option.getType())) {
                        onRecurringOptionSelected(option);
                    }
                }
            }
            // Repeat options exist but stay hidden while editing.
            this.repeatButton.setVisibility(this.rideToEdit == null ? View.VISIBLE : View.GONE);
        }

        // Resets the analytics value after the automatic option selection; only a later choice
        // made in the dialog changes it.
        repeatMethod = "none";

        setProgressVisible(false);
    }

    /**
     * Unused parameters let this serve directly as a dialog button callback.
     */
    private void cancelAndFinish(DialogInterface dialogInterface, int i) {

        setResult(RESULT_CANCELED);
        finish();
    }

    // RecurringOption listener implementation

    @Override
    public void onRecurringOptionSelected(RecurringOption option) {

        // Only a choice made while the dialog is showing closes it and records repeatMethod. The
        // programmatic call from onPickerReady skips this.
        if (this.repeatDialog != null && this.repeatDialog.isShowing() && !isFinishing()) {
            this.repeatDialog.close();
            repeatMethod = option.getType().name();
        }

        // If switching to One time schedule
        if (option.getType().equals(RecurringType.OT)) {
            this.repeatLogo.setImageResource(R.drawable.repeat_schedule_image_selector);
            this.repeatButtonText.setText(R.string.scheduler_repeat_btn_text);
        } else {
            // Non-OT options swap the repeat icon and show the option's title on the button.
            this.repeatLogo.setImageResource(R.drawable.ic_pu_clock);
            this.repeatButtonText.setText(option.getTitle());
        }

        // The picker switches modes first, so the schedule it then returns carries the new type
        // into updateScheduleUi.
        this.schedulePicker.setRecurringType(option.getType());
        this.recurringType = option.getType();

        updateScheduleUi(this.schedulePicker.getRideSchedule());
    }

    @Override
    public void finish() {
        if (this.schedulePicker != null) {
            // Every exit, whether a result, an edit or a cancel, goes through finish, so the
            // picker is always released here.
            this.schedulePicker.release();
        }

        super.finish();
    }

    // EndDate listener implementation
    @Override
    public void onEndDateSelected(Date endDate) {
        // A null date is ignored. The stored end date is first resolved by the picker, while the
        // label shows the date exactly as the dialog returned it.
        logger.debug("End date selected: " + endDate);
        if (endDate != null) {
            // Update recurring end date
            this.recurringEndDate = this.schedulePicker.resolveDate(endDate);
            this.scheduleEndInfo.setText(getString(R.string.scheduler_ending_date_info,
                    DateFormatUtils.formatDate(endDate)));
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.llRepeatBtn:
                showRepeatDialog();
                break;
            case R.id.llScheduleEndingInfo:
                showEndDateDialog();
                break;
            case R.id.btnSetPickupTime:
                // New rides return the selected schedule right away. Edits go through the server.
                if (this.rideToEdit == null) {
                    returnSelectedSchedule(this.schedulePicker.getRideSchedule());
                } else {
                    // Edits a single ride directly when the feature flag blocks series edits, or
                    // when the series is one ride or has a single ride. The inner break skips the
                    // scope dialog.
                    if (featureFlags.isBlockEditRecurringRides() || (this.seriesToEdit != null && (this.seriesToEdit.getPrescheduledRecurringSeriesDetails().isSingleRide() || this.seriesToEdit.getRidesNumber() == 1))) {
                        // Send request to edit ride
                        sendEditRequest(this.rideToEdit, buildEditedRide(this.rideToEdit), false);
                        break;
                    }

                    // Every other edit asks whether to change one ride or the whole series.
                    confirmEditSeries(this.rideToEdit, buildEditedRide(this.rideToEdit));
                }
                break;
            case R.id.ivGoToReferFriends:
                // Opens the refer-friends screen when the view with that id is tapped.
                openReferFriends();
                break;
            default:
                break;
        }
    }
}
