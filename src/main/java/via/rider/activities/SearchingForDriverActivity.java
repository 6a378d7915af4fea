/*
 * Shows a waiting screen while a ride request is matched with a driver, in one of three layouts
 * picked from intent extras: a van booking summary, a prebooking Lottie sheet, or the default
 * animated screen. Once allowed by an intent extra or by an accepted-proposal or
 * booked-prescheduled event on the event bus, it polls a heartbeat with the current location every
 * 3 seconds between onStart and onStop. Each heartbeat response decides whether to keep waiting,
 * show an announcement, or finish with a result code: RESULT_OK with the heartbeat,
 * RESULT_CANCELED, 3 for retry, 4 for cancel, or 5 or 6 with an exception. Cancelling goes through
 * confirmation dialogs and one of three cancel requests, each run only when session credentials
 * exist; without them the heartbeat stops and the user is logged out. In artificial-wait mode, a
 * driver found before the 5-second timer is held in pendingDriverFound and delivered when the
 * timer fires.
 */
package via.rider.activities;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieProperty;
import com.airbnb.lottie.model.KeyPath;
import com.airbnb.lottie.value.LottieValueCallback;

import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import bubble.dan.R;
import via.rider.RiderConsts;
import via.rider.ViaRiderApplication;
import via.rider.analytics.enums.AccessFromScreenEnum;
import via.rider.components.CustomTextView;
import via.rider.components.SimpleAnimationListener;
import via.rider.dialog.DefaultAnnouncementDialog;
import via.rider.eventbus.event.AcceptedProposalErrorEvent;
import via.rider.eventbus.event.AcceptedProposalResponseEvent;
import via.rider.eventbus.event.BookPrescheduledResponseEvent;
import via.rider.eventbus.event.CloseSearchingForDriverScreenEvent;
import via.rider.eventbus.event.NoAvailableDriverEvent;
import via.rider.eventbus.event.ProposalLayoutChangedEvent;
import via.rider.eventbus.event.SearchingForDriverCreatedEvent;
import via.rider.frontend.entity.auth.WhoAmI;
import via.rider.frontend.entity.ride.HeartBeatStatus;
import via.rider.frontend.entity.ride.RideDetails;
import via.rider.frontend.entity.ride.RideStatus;
import via.rider.frontend.entity.ride.RideSupplier;
import via.rider.frontend.error.AuthError;
import via.rider.frontend.error.PrescheduledRideError;
import via.rider.frontend.error.PrescheduledRideOverbookingError;
import via.rider.frontend.error.PrescheduledRideTimeslotError;
import via.rider.frontend.error.TException;
import via.rider.frontend.error.UnsupportedAppVersion;
import via.rider.frontend.request.CancelPrescheduledRecurringSeriesRideRequest;
import via.rider.frontend.request.CancelRideProposalRequest;
import via.rider.frontend.request.CancelScheduledRideRequest;
import via.rider.frontend.response.CancelPrescheduledRecurringSeriesRideResponse;
import via.rider.frontend.response.CancelRideProposalResponse;
import via.rider.frontend.response.CancelRideResponse;
import via.rider.frontend.response.HeartBeatResponse;
import via.rider.infra.entity.announcement.Announcement;
import via.rider.infra.entity.announcement.AnnouncementButton;
import via.rider.infra.entity.announcement.AnnouncementButtonAction;
import via.rider.infra.frontend.error.APIError;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;
import via.rider.infra.interfaces.ActionCallback;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.model.RequestFailureInvestigation;
import via.rider.infra.utils.ActivityUtil;
import via.rider.infra.utils.ObjectUtils;
import via.rider.infra.utils.Optional;
import via.rider.managers.AppPreferences;
import via.rider.managers.SessionManager;
import via.rider.repository.RideProposalRepository;
import via.rider.statemachine.StateMachineProvider;
import via.rider.statemachine.events.proposal.preschedule.SearchingForDriverScreenOpenFinishedEvent;
import via.rider.util.AnnouncementHandler;
import via.rider.util.DialogUtils;
import via.rider.util.FrameAnimationHelper;
import via.rider.util.LocationCallbackManager;
import via.rider.util.LogoutNavigator;
import via.rider.util.ViewUtils;

public class SearchingForDriverActivity extends BaseActivity2 implements View.OnClickListener {
    private static final ViaLogger logger = ViaLogger.getLogger(SearchingForDriverActivity.class);
    protected RideSupplier rideSupplier;
    private ImageView closeButton;
    private LottieAnimationView lottieView;
    private LinearLayout contactingDriversLayout;
    private Handler heartBeatHandler;
    private ImageView animationImage;
    /**
     * Gates the cancel dialog; starts from the intent extra (default true) and becomes true once
     * an accepted-proposal event arrives.
     */
    private boolean canCancelRide;
    private TextView cancelRideTextView;
    private View progressView;
    /**
     * Keeps the van progress bar looping; onStop clears it and nothing sets it back to true, so
     * the loop stays stopped after the first onStop.
     */
    private boolean shouldAnimateProgress = true;
    ObjectAnimator translationAnimator;
    private int screenWidth;
    private int screenHeight;
    /**
     * Guards against starting a second heartbeat loop; set by startHeartBeat and cleared by
     * stopHeartBeat.
     */
    private boolean heartBeatsRunning = false;
    /**
     * When true, a no-available-driver result is delivered 5 seconds later instead of immediately.
     */
    private boolean shouldWaitForTimerToCloseScreen = false;
    /**
     * Set only in the van layout from the intent; when true, a found driver is not reported until
     * the 5-second timer has fired.
     */
    private boolean isArtificialWait = false;
    private boolean isTimerFinished = false;
    /**
     * Records that a driver was accepted before the artificial wait ended, so
     * onArtificialWaitFinished can deliver it.
     */
    private boolean pendingDriverFound = false;
    /**
     * Last ACCEPTED heartbeat response, kept so a delayed driver-found result can still carry it.
     */
    private HeartBeatResponse heartBeatResponse;
    /**
     * Holds -1 when the intent has no proposal id; sendCancelRideProposalRequest then falls back
     * to the repository's id.
     */
    private Long proposalId;
    /**
     * Heartbeats start in onStart only when this is true; the accepted-proposal and successful
     * booking events set it.
     */
    private boolean canStartSendingHeartbeat;
    private CountDownTimer countDownTimer;
    private CustomTextView contactingDriversText;
    private View animContainerView;
    private boolean isPrebooking = false;
    private View cancelPrescheduledView;
    /**
     * -1 from the intent, then overwritten in prebooking mode from each handled heartbeat, where
     * it may become null.
     */
    private Long prescheduledRideId;
    /**
     * True between onStart and onStop; back presses are ignored while false.
     */
    private boolean isActive;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Read before setTheme, which in turn must run before super.onCreate and setContentView
        // for the theme to apply to this window.
        isPrebooking = getIntent().getBooleanExtra("isPrebookingWaitingForDriver", false);
        setTheme(isPrebooking ? R.style.Theme_FullTransparent : R.style.Theme_Transparent);
        super.onCreate(savedInstanceState);

        // The portrait lock is requested only below API 26; on newer versions orientation is left
        // as declared elsewhere.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        boolean isViaVanRequested = getIntent().getBooleanExtra("isViaVanWaitingForDriver", false);
        // Resets the driver-found bookkeeping so each creation starts with the artificial wait
        // unfinished and nothing pending.
        isTimerFinished = false;
        pendingDriverFound = false;
        heartBeatResponse = null;
        // When both flags are set, the van layout wins over the prebooking layout.
        int layoutId = R.layout.searching_for_driver;
        if (isViaVanRequested) {
            layoutId = R.layout.searching_for_driver_viavan;
        } else if (isPrebooking) {
            layoutId = R.layout.searching_for_driver_prebooking;
        }
        setContentView(layoutId);

        // Registration must happen before the created event is posted at the end of onCreate;
        // onDestroy unregisters.
        ViaRiderApplication.getInstance().getEventBus().register(this);

        proposalId = getIntent().getLongExtra("proposalId", -1);
        prescheduledRideId = getIntent().getLongExtra("prescheduledRideId", -1);
        rideSupplier = (RideSupplier) getIntent().getSerializableExtra("rideSupplier");
        canCancelRide = getIntent().getBooleanExtra("canCancelRide", true);
        canStartSendingHeartbeat = getIntent().getBooleanExtra("start_sending_heartbeat", true);

        logger.debug("HB_ISSUE, onCreate, canStartSendingHeartbeat = " + canStartSendingHeartbeat);
        Display display = ((WindowManager) (getSystemService(Context.WINDOW_SERVICE))).getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        screenWidth = size.x;
        // Height comes from display metrics while width comes from the display size; both feed
        // measureViewHeight and the progress animation.
        screenHeight = getResources().getDisplayMetrics().heightPixels;

        if (isViaVanRequested) {
            showContactingDriversText();

            Bundle bundle = getIntent().getExtras();
            // Only this branch reads the artificial-wait flag, so the other layouts always close
            // immediately and deliver drivers without delay.
            isArtificialWait = getIntent().getBooleanExtra("isArtificialWait", false);
            shouldWaitForTimerToCloseScreen = isArtificialWait;
            cancelRideTextView = findViewById(R.id.tvCancelRide);
            // The cancel link is dimmed while cancelling is disabled;
            // acceptedProposalResponseReceived fades it to full opacity later.
            cancelRideTextView.setAlpha(canCancelRide ? RiderConsts.ENABLED_ALPHA : RiderConsts.DISABLED_ALPHA);
            cancelRideTextView.setOnClickListener(this::onCancelRideClicked);
            progressView = findViewById(R.id.searchingForDriverProgress);
            TextView tvPickupLocation = findViewById(R.id.tvPickupLocation);
            tvPickupLocation.setText(bundle.getString("pickupLocation"));

            TextView tvEtaDescription = findViewById(R.id.tvEtaDescription);
            tvEtaDescription.setText(bundle.getString("etaDescription"));

            TextView tvRideCost = findViewById(R.id.tvRideCost);
            tvRideCost.setText(bundle.getString("rideCost"));

            TextView tvBookingPickupHeader = findViewById(R.id.tvBookingPickupHeader);
            tvBookingPickupHeader.setText(bundle.getString("bookingPickupHeader"));

            TextView tvBookingEtaHeader = findViewById(R.id.tvBookingEtaHeader);
            tvBookingEtaHeader.setText(bundle.getString("bookingEtaHeader"));

            TextView tvBookingCostHeader = findViewById(R.id.tvBookingCostHeader);
            tvBookingCostHeader.setText(bundle.getString("bookingCostHeader"));

            // The blurred screenshot may be absent, in which case the background image view keeps
            // its layout default.
            Bitmap bitmap = BaseActivity2.getBlurredScreenshot();
            if (bitmap != null) {
                ImageView screenshotImageView = findViewById(R.id.ivBlurredScreen);
                screenshotImageView.setImageBitmap(bitmap);
            }
            if (shouldAnimateProgress) {
                animateProgressBar(true);
            }

            // The timer is scheduled even without an artificial wait; then it only sets
            // isTimerFinished, because pendingDriverFound is never set.
            ActivityUtil.scheduleOnMainThread(this::onArtificialWaitFinished, 5000L);
        } else if (isPrebooking) {
            setupPrebookingView();
        } else {
            showContactingDriversText();

            shouldWaitForTimerToCloseScreen = false;
            closeButton = findViewById(R.id.closeBtn);
            animationImage = findViewById(R.id.animSearchingForDriver);
            contactingDriversLayout = findViewById(R.id.llCancelContactingDrivers);
            contactingDriversLayout.setAlpha(canCancelRide ? RiderConsts.ENABLED_ALPHA : RiderConsts.DISABLED_ALPHA);
            // Only the default layout tints the contacting text for shared taxis;
            // contactingDriversText was assigned by showContactingDriversText just above.
            if (rideSupplier != null && rideSupplier.equals(RideSupplier.SHARED_TAXI)) {
                contactingDriversText.setTextColor(ContextCompat.getColor(this, R.color.shared_taxi_yellow));
            }
            FrameAnimationHelper.startFrameAnimation(animationImage, R.drawable.searching_animation, 100);
            closeButton.setOnClickListener(this);
        }

        // Announces that the screen exists, after the layout, listeners and event bus registration
        // are all in place.
        ViaRiderApplication.getInstance().getEventBus().post(new SearchingForDriverCreatedEvent());
    }

    @Override
    protected void onDestroy() {
        // Unregisters first so no bus event reaches the activity while it is being torn down.
        ViaRiderApplication.getInstance().getEventBus().unregister(this);
        super.onDestroy();
        // Cancelling the timer stops further ticks from rewriting the contacting text of a
        // destroyed screen.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // Only the prebooking layout sets animContainerView, so only it plays the slide-out on
        // destroy.
        if (animContainerView != null) {
            Animation slideOutDown = AnimationUtils.loadAnimation(this, R.anim.bt_slide_out_down);
            animContainerView.startAnimation(slideOutDown);
        }
    }

    /**
     * Measures before layout: width exactly the screen width, height at most the screen height,
     * and returns the resulting measured height.
     */
    private int measureViewHeight(View v) {
        v.measure(View.MeasureSpec.makeMeasureSpec(screenWidth,
                        View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(screenHeight,
                        View.MeasureSpec.AT_MOST));
        return v.getMeasuredHeight();
    }

    private void startDotsAnimation() {
        // Ticks every 700 ms for 10 minutes; onFinish does nothing, so the dots stop changing
        // after that.
        countDownTimer = new CountDownTimer(10 * 60 * 1000, 700) {
            int dotsCount = 0;

            public void onTick(long millisUntilFinished) {
                // Cycles 1, 2, 3, 0, 1 and so on, one step per tick.
                dotsCount = dotsCount < 3 ? dotsCount + 1 : 0;

                // Converting to a String drops the spans from the previous tick, so each tick
                // styles plain text; when dotsCount is 0 the loop adds nothing and all three dots
                // show in the default color.
                CharSequence cs = contactingDriversText.getText().toString();
                Spannable text = new SpannableString(cs);
                // The full length is used, so the last three characters are the "..." appended in
                // showContactingDriversText; the text must end with them.
                int textStart = contactingDriversText.getText().length();

                // Shows the first dotsCount of the three trailing dots and hides the rest
                for (int i = 0; i < dotsCount; i++) {
                    text.setSpan(new ForegroundColorSpan(Color.WHITE), textStart - 3, textStart - 3 + i, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    text.setSpan(new ForegroundColorSpan(Color.TRANSPARENT), textStart - 3 + i, textStart, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }

                contactingDriversText.setText(text);
            }

            public void onFinish() {
            }
        };
        countDownTimer.start();
    }

    private RideProposalRepository getRideProposalRepository() {
        // Builds a fresh repository on every call rather than caching one.
        return new RideProposalRepository(this);
    }

    /**
     * Only removes the pending reschedule; an in-flight request is cancelled separately by
     * stopHeartBeatIfRunning.
     */
    private void stopHeartBeat() {
        logger.debug("stopHeartBeat");
        heartBeatsRunning = false;
        if (heartBeatHandler != null) {
            // Each run replaces heartBeatHandler, but only the newest handler holds the pending
            // callback, so clearing that one ends the loop.
            heartBeatHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * In artificial-wait mode before the timer fires, the result is only marked pending;
     * onArtificialWaitFinished later calls back here with the stored response.
     */
    private void finishWithDriverFound(HeartBeatResponse heartBeatResponse, boolean showBoardingPass) {
        if (isArtificialWait && !isTimerFinished) {
            pendingDriverFound = true;
        } else {
            Intent intent = new Intent();
            intent.putExtra("heartBeat", heartBeatResponse);
            // Falls back to the response's supplier only when the intent gave none, and keeps it
            // in the field.
            if (rideSupplier == null) {
                rideSupplier = heartBeatResponse.getRideSupplier();
            }
            intent.putExtra("rideSupplier", rideSupplier);
            intent.putExtra("showBoardingPass", showBoardingPass);
            logger.debug("onDriverFound RESULT_OK mIsTimerFinished=" + isTimerFinished);
            setResult(RESULT_OK, intent);
            finishActivity();
        }
    }

    /**
     * Returns true, meaning no further handling, for PENDING_FOR_ASSIGNMENT, or for
     * FAILED_ASSIGNMENT or DELAYED_ASSIGNMENT when an announcement came along; a failed or delayed
     * status without an announcement returns false.
     */
    private boolean handleHeartBeatStatus(HeartBeatResponse heartBeatResponse) {
        boolean handled = false;
        RideDetails currentRideDetails = heartBeatResponse.getCurrentRideDetails();
        // The status is read through resolveOrNull; when that yields null, neither branch below
        // matches and the method returns false.
        HeartBeatStatus heartBeatStatus = ObjectUtils.resolveOrNull (() -> currentRideDetails.getStatus());
        Announcement announcement = heartBeatResponse.getAnnouncement();
        if (HeartBeatStatus.PENDING_FOR_ASSIGNMENT.equals(heartBeatStatus)) {
            logger.debug("OnHeartBeatResponse PENDING_FOR_ASSIGNMENT");
            handled = true;
        } else if ((HeartBeatStatus.FAILED_ASSIGNMENT.equals(heartBeatStatus) || HeartBeatStatus.DELAYED_ASSIGNMENT.equals(heartBeatStatus)) &&
                announcement != null) {
            showAnnouncement(announcement);
            handled = true;
        }
        // In prebooking mode, each heartbeat refreshes the prescheduled ride id and shows the
        // cancel button only while the status was handled here.
        if (isPrebooking) {
            prescheduledRideId = ObjectUtils.resolveOrNull(() -> currentRideDetails.getPrescheduledRideId());
            cancelPrescheduledView.setVisibility(handled ? View.VISIBLE : View.GONE);
        }
        return handled;
    }

    /**
     * Runs the callback synchronously when credentials exist; otherwise it stops the heartbeat,
     * logs out and never calls the callback.
     */
    private void withCredentials(ActionCallback<WhoAmI> callback) {
        Optional<WhoAmI> credentials = sessionManager.getCredentials();
        if (credentials.isPresent()) {
            callback.call(credentials.get());
        } else {
            logger.debug("auth credentials not found");
            stopHeartBeat();
            LogoutNavigator.logout(this);
        }
    }

    private void setupPrebookingView() {
        animContainerView = findViewById(R.id.animSearchingForDriverLottieContainer);
        lottieView = findViewById(R.id.animSearchingForDriverLottie);
        cancelPrescheduledView = findViewById(R.id.ivCancelPrescheduledRide);
        cancelPrescheduledView.setOnClickListener(this::onCancelPrescheduledClicked);
        // Layers under a "low" key path get a color derived from the primary color, and layers
        // under "primary" get the primary color itself.
        int lowColor = ViewUtils.adjustColor(.1f, 1, ContextCompat.getColor(getBaseContext(), R.color.colorPrimary));
        int primaryColor = ContextCompat.getColor(getBaseContext(), R.color.colorPrimary);
        // In Lottie key paths, "*" matches one level and "**" matches any depth, so every layer
        // named "low" below any top-level layer is tinted along with its children.
        List<KeyPath> lowKeyPathList = Arrays.asList(new KeyPath("*", "low", "**"));
        List<KeyPath> primaryKeyPathList = Arrays.asList(new KeyPath("*", "primary", "**"));
        setLottieColorFilters(lowKeyPathList, lowColor);
        setLottieColorFilters(primaryKeyPathList, primaryColor);

        lottieView.playAnimation();
        Animation slideUp = AnimationUtils.loadAnimation(this, R.anim.bt_slide_in_up);
        slideUp.setAnimationListener(new SimpleAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                // Measures only after the slide-up ends, then adds the proposal padding so
                // listeners get the sheet's full height.
                int proposalViewHeight = measureViewHeight(animContainerView) +
                        getResources().getDimensionPixelOffset(R.dimen.proposal_view_paddings);
                ProposalLayoutChangedEvent event = new ProposalLayoutChangedEvent(true, proposalViewHeight);
                // The state machine gets the event only when the preference enables it; the event
                // bus gets it in every case.
                if (AppPreferences.getInstance(SearchingForDriverActivity.this).isTripStateMachineEnabled()) {
                    StateMachineProvider.getInstance().dispatch(SearchingForDriverScreenOpenFinishedEvent.class, event);
                }
                ViaRiderApplication.getInstance().getEventBus().post(event);
            }
        });

        animContainerView.startAnimation(slideUp);
    }

    /**
     * Pauses polling while the announcement is up; if the handler returns false, the screen closes
     * with result code 4.
     */
    private void showAnnouncement(Announcement announcement) {
        stopHeartBeatIfRunning();
        if (!AnnouncementHandler.showAnnouncementFromSource(this, announcement, new DefaultAnnouncementDialog.AnnouncementListener() {
            @Override
            public void onCancelled() {
                logger.info("Keep waiting");
                // Dismissing the announcement resumes polling, which sends a heartbeat
                // immediately.
                startHeartBeat();
            }

            @Override
            public void onConfirmed() {
                Long rideId = null;
                // Uses the ride id from the first cancel-prescheduled button; a button whose data
                // yields null, or no such button at all, finishes with code 4 without sending a
                // request.
                for (AnnouncementButton button : announcement.getButtons()) {
                    if (AnnouncementButtonAction.CANCEL_PRESCHEDULED_RIDE.equals(button.getAction())) {
                        rideId = ObjectUtils.resolveOrNull(() -> button.getActionData().getPrescheduledRideId());
                        break;
                    }
                }
                if (rideId != null) {
                    cancelPrescheduledRide(rideId);
                } else {
                    finishWithCancelResult();
                }
            }
        }, null, AccessFromScreenEnum.Proposal)) {
            finishWithCancelResult();
        }
    }

    private void finishWithCancelResult() {
        // Result code 4 marks a cancellation; callers also reach it after the prescheduled-cancel
        // request succeeds or fails.
        setResult(4, new Intent());
        finishActivity();
    }

    private void showContactingDriversText() {
        contactingDriversText = findViewById(R.id.txtContactingDrivers);
        // The literal three dots are what startDotsAnimation recolors, so the animation has to
        // start after this text is set.
        contactingDriversText.setText(getString(R.string.contacting_nearby_drivers) + "...");
        startDotsAnimation();
    }

    private void finishWithNoAvailableDriver(String noAvailableDriverMessage) {
        // Drops the stored proposal before returning, and copies the launching intent so the
        // result carries its extras plus the two error fields.
        new RideProposalRepository(this).drop();
        Intent intent = new Intent(getIntent());
        intent.putExtra("gotFTTGError", true);
        intent.putExtra("noAvailableDriverMessage", noAvailableDriverMessage);
        // The result is set at once even when closing is delayed, so it is already in place when
        // onNoAvailableDriverTimeout finishes the screen.
        setResult(RESULT_CANCELED, intent);
        if (shouldWaitForTimerToCloseScreen) {
            ActivityUtil.scheduleOnMainThread(this::onNoAvailableDriverTimeout, 5000L);
        } else {
            logger.debug("CHECK_NO_AVAILABLE_DRIVER, close without timer");
            logger.debug("onNoAvailableDriver else part RESULT_CANCELED mShouldWaitForTimerToCloseScreen=" + shouldWaitForTimerToCloseScreen);
            finishActivity();
        }
    }

    private void onArtificialWaitFinished() {
        // Marks the artificial wait as over, so a later ACCEPTED heartbeat finishes immediately.
        isTimerFinished = true;
        if (pendingDriverFound) {
            finishWithDriverFound(heartBeatResponse, false);
        }
    }

    private void onNoAvailableDriverTimeout() {
        logger.debug("CHECK_NO_AVAILABLE_DRIVER, close with timer");
        // Clears the flag so a later no-available-driver result closes without another 5-second
        // delay.
        shouldWaitForTimerToCloseScreen = false;
        logger.debug("onNoAvailableDriver onClick RESULT_CANCELED mShouldWaitForTimerToCloseScreen=" + shouldWaitForTimerToCloseScreen);
        finishActivity();
    }

    private void finishWithRetryResult() {
        // Result code 3 carries no data; it is used for unexpected ride statuses and failed
        // bookings without an error.
        setResult(3);
        finishActivity();
    }

    @Override
    public void onBackPressed() {
        logger.info("onBackPressed mActive: " + isActive);
        // super.onBackPressed is not called, so back never closes the screen directly; it only
        // opens a cancel dialog while the screen is started.
        if (isActive) {
            showCancelRequestDialogIfPossible();
        }
    }

    private void onRideCanceled() {
        // Clears the stored proposal before reporting RESULT_CANCELED with no data.
        new RideProposalRepository(this).drop();
        logger.debug("onRideCanceled RESULT_CANCELED");
        setResult(RESULT_CANCELED);
        finishActivity();
    }

    /**
     * Result codes 5 and 6 come from onBookPrescheduledResponseReceivedEvent; the error travels as
     * the "exception" extra.
     */
    private void finishWithException(int result, Exception exception) {
        Intent intent = new Intent();
        intent.putExtra("exception", exception);
        setResult(result, intent);
        finishActivity();
    }

    private void finishActivity() {
        finish();
        // Replaces the default close transition with the alpha fade.
        overridePendingTransition(R.anim.start_activity_alpha_enter, R.anim.start_activity_alpha_exit);
    }

    private void stopHeartBeatIfRunning() {
        // Does nothing when no loop is running; otherwise it also asks SessionManager to cancel
        // its heartbeat.
        if (heartBeatsRunning) {
            stopHeartBeat();
            SessionManager.getInstance().cancelHeartBeat();
        }
    }

    private void startHeartBeat() {
        logger.debug("startHeartBeat() mHeartbeatsRunning=" + heartBeatsRunning);
        if (!heartBeatsRunning) {
            // Sends the first heartbeat immediately, and the runnable reschedules itself; the flag
            // is set afterwards.
            mHeartBeat.run();
            heartBeatsRunning = true;
        }
    }

    private void sendHeartBeatWithLocation(Location location) {
        // Called back with a location, then sends only when credentials exist.
        withCredentials(whoAmI -> sendHeartBeatRequest(location, whoAmI));
    }

    private void sendHeartBeatRequest(Location location, WhoAmI whoAmI) {
        // proposalId may still be -1 here; it is passed as stored.
        SessionManager.getInstance().sendHeartBeat(
                this,
                whoAmI,
                true, getAndroidDeviceId(),
                location,
                proposalId,
                false,
                new RequestFailureInvestigation(SearchingForDriverActivity.class, "sendHeartBeat"),
                new HeartBeatResponseListener(),
                new HeartBeatErrorListener());
    }

    private void onCancelRideProposalSuccess(CancelRideProposalResponse response) {
        onRideCanceled();
    }

    private void handleCancelRideProposalError(APIError error) {
        try {
            // Rethrowing dispatches on the error's runtime type: AuthError goes to the auth
            // handler, and any other APIError opens an error dialog.
            throw error;
        } catch (AuthError e) {
            AuthErrorHandler.handleAuthError(this, e);
        } catch (APIError e) {
            showErrorDialog(e, this::onCancelRideProposalError);
        }
    }

    /**
     * Confirming the error dialog closes the screen with RESULT_CANCELED.
     */
    private void onCancelRideProposalError(DialogInterface dialogInterface, int i) {
        logger.debug("sendCancelRideProposalRequest APIError RESULT_CANCELED");
        setResult(RESULT_CANCELED);
        finishActivity();
    }

    private void sendCancelRideProposalRequest(WhoAmI whoAmI) {
        // A missing or -1 id from the intent is replaced with the id saved in the proposal
        // repository.
        if (proposalId == null || proposalId == -1) {
            proposalId = getRideProposalRepository().getRideProposalId();
        }
        // The outcome comes back through these callbacks; cancelRideProposal has already set
        // RESULT_CANCELED and requested finish without waiting for them.
        new CancelRideProposalRequest(whoAmI,
                proposalId,
                getAndroidDeviceId(),
                getAppVersion(),
                response -> onCancelRideProposalSuccess(response),
                error -> handleCancelRideProposalError(error)).send();
    }

    /**
     * Success and failure of the prescheduled cancel both end the same way, with result code 4.
     */
    private void onCancelPrescheduledSuccess(CancelPrescheduledRecurringSeriesRideResponse response) {
        logger.debug("CancelPrescheduledRecurringSeriesRideRequest response: " + response);
        finishWithCancelResult();
    }

    private void onCancelPrescheduledError(APIError error) {
        logger.debug("CancelPrescheduledRecurringSeriesRideRequest error: " + error);
        finishWithCancelResult();
    }

    private void sendCancelPrescheduledRecurringRequest(Long prescheduledRideId, WhoAmI whoAmI) {
        new CancelPrescheduledRecurringSeriesRideRequest(whoAmI,
                getClientDetails(),
                prescheduledRideId,
                false,
                getCityId(),
                response -> onCancelPrescheduledSuccess(response),
                error -> onCancelPrescheduledError(error)).send();
    }

    private void sendCancelScheduledRideRequest(WhoAmI whoAmI) {
        // Sends null as the ride id when none is stored; cancelPrescheduledRideIfPresent only
        // calls this after checking one exists.
        new CancelScheduledRideRequest(whoAmI, getAndroidDeviceId(), rideIdStore.getRideId().orElse(null),
                getAppVersion(), rideSupplier, new CancelRideResponseListener(), new CancelRideErrorListener()).send();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void AcceptedProposalErrorEvent(AcceptedProposalErrorEvent event) {
        // A failed proposal acceptance closes the screen with RESULT_CANCELED and no data.
        setResult(RESULT_CANCELED);
        finishActivity();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void acceptedProposalResponseReceived(AcceptedProposalResponseEvent acceptedProposalResponseEvent) {
        logger.debug("HB_ISSUE, onProposalAcceptedResponseEvent");
        // Setting the flag also covers the case where the screen is not resumed yet: onStart will
        // then start the heartbeat.
        canStartSendingHeartbeat = true;
        if (isResumed) {
            logger.debug("HB_ISSUE, onProposalAcceptedResponseEvent, startHeartBeat");
            startHeartBeat();
        }
        logger.debug("AcceptedProposalResponseReceivedEvent: rideId = " + acceptedProposalResponseEvent.getRideId());
        Long rideId = acceptedProposalResponseEvent.getRideId();
        // Stores the ride id only when the event has one; the artificial-wait cancel path depends
        // on this store.
        if (rideId != null) {
            rideIdStore.save(rideId);
        }
        // Only the layout that created each view has it, so both are null-checked before fading to
        // full opacity; cancelling is then enabled.
        if (cancelRideTextView != null) {
            cancelRideTextView.animate().alpha(RiderConsts.ENABLED_ALPHA).setDuration(300);
        }
        if (contactingDriversLayout != null) {
            contactingDriversLayout.animate().alpha(RiderConsts.ENABLED_ALPHA).setDuration(300);
        }
        canCancelRide = true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void closeSearchingForDriverScreenEvent(CloseSearchingForDriverScreenEvent event) {
        finishActivity();
    }

    protected void cancelPrescheduledRideIfPresent() {
        // Sends a scheduled-ride cancel only when a ride id is stored; otherwise confirming the
        // cancel dialog in artificial-wait mode leaves the screen open.
        if (rideIdStore.getRideId().isPresent()) {
            withCredentials(this::sendCancelScheduledRideRequest);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBookPrescheduledResponseReceivedEvent(BookPrescheduledResponseEvent event) {
        logger.debug("HB_ISSUE, bookPrescheduledResponseReceivedEvent");
        // On success, a running loop is stopped and restarted so a heartbeat goes out at once.
        if (event.isSuccess()) {
            canStartSendingHeartbeat = true;
            if (isResumed) {
                logger.debug("HB_ISSUE, bookPrescheduledResponseReceivedEvent, startHeartBeat");
                stopHeartBeatIfRunning();
                startHeartBeat();
            }
        } else {
            APIError error = event.getError();
            if (error != null) {
                // The three prescheduled booking errors map to result code 5, any other error to
                // 6, and a failure with no error to code 3.
                if (error instanceof PrescheduledRideError || error instanceof PrescheduledRideOverbookingError || error instanceof PrescheduledRideTimeslotError) {
                    finishWithException(5, error);
                } else {
                    finishWithException(6, error);
                }
            } else {
                finishWithRetryResult();
            }
        }
    }

    private void cancelPrescheduledRide(Long prescheduledRideId) {
        // The cancel button stays disabled while the request is out; success or failure both close
        // the screen.
        cancelPrescheduledView.setEnabled(false);
        withCredentials(whoAmI -> sendCancelPrescheduledRecurringRequest(prescheduledRideId, whoAmI));
    }

    private void onCancelPrescheduledClicked(View view) {
        // Uses the id from the latest handled heartbeat, which may be -1 or null.
        showCancelPrescheduledDialog(prescheduledRideId);
    }

    private void showCancelPrescheduledDialog(Long prescheduledRideId) {
        // The animation and polling pause while the confirmation is open; the chosen answer
        // decides what resumes.
        lottieView.pauseAnimation();
        stopHeartBeatIfRunning();
        DialogUtils.showConfirmationDialog(this,
                getString(R.string.proposal_cancelled),
                getString(R.string.yes),
                (dialog, which) -> onCancelProposalConfirmed(prescheduledRideId, dialog, which),
                getString(R.string.no),
                (dialog, which) -> onCancelProposalDeclined(dialog, which), false);
    }

    private void onCancelProposalConfirmed(Long prescheduledRideId, DialogInterface dialog, int which) {
        // Only the animation resumes; the heartbeat stays stopped because the screen is about to
        // close.
        lottieView.resumeAnimation();
        cancelPrescheduledRide(prescheduledRideId);
    }

    private void onCancelProposalDeclined(DialogInterface dialog, int which) {
        logger.debug("confirm cancel proposal: declined.");
        lottieView.resumeAnimation();
        // Declining restarts polling, which sends a heartbeat immediately, and re-enables the
        // cancel button.
        startHeartBeat();
        cancelPrescheduledView.setEnabled(true);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Only the default layout's close button is wired to this listener.
        if (id == R.id.closeBtn) {
            showCancelRequestDialogIfPossible();
        }
    }
    private void setLottieColorFilters(List<KeyPath> keyPathList, int color) {
        for (KeyPath keyPath : keyPathList) {
            // SRC_ATOP draws the color only where the layer is already drawn, so shapes keep their
            // alpha and take the flat color.
            lottieView.addValueCallback(keyPath, LottieProperty.COLOR_FILTER,
                    new LottieValueCallback<>(new PorterDuffColorFilter(color,
                            PorterDuff.Mode.SRC_ATOP)));
        }
    }

    private void onCancelRideClicked(View view) {
        showCancelRequestDialogIfPossible();
    }

    public void showCancelRequestDialogIfPossible() {
        logger.debug("showCancelRequestDialogIfPossible()");
        // The "no" answer does nothing, so polling and animations continue.
        if (canCancelRide) {
            DialogUtils.showConfirmationDialog(this,
                    getResources().getString(R.string.cancel_ride_request_dialog_title),
                    getString(R.string.ride_request_cancelled),
                    getString(R.string.yes),
                    (dialog, which) -> onCancelDialogConfirmed(dialog, which), getString(R.string.no),
                    (dialog1, which1) -> {
                        // no-op
                    },
                    false);
        } else {
            // When ride cancelling is not allowed, the prescheduled-cancel dialog opens instead,
            // but only while its button is visible; otherwise the request is ignored.
            if (cancelPrescheduledView != null && cancelPrescheduledView.getVisibility() == View.VISIBLE) {
                showCancelPrescheduledDialog(prescheduledRideId);
            }
        }
    }

    private void onCancelDialogConfirmed(DialogInterface dialogInterface, int i) {
        // In artificial-wait mode the scheduled ride is cancelled through the stored ride id;
        // otherwise the proposal is cancelled.
        if (isArtificialWait) {
            cancelPrescheduledRideIfPresent();
        } else {
            cancelRideProposal();
        }
    }

    private void cancelRideProposal() {
        // Credentials are checked and the request is sent before the screen closes; if credentials
        // are missing, logout runs and the finish below still happens.
        withCredentials(this::sendCancelRideProposalRequest);
        logger.debug("sendCancelRideProposalRequest RESULT_CANCELED");
        setResult(RESULT_CANCELED, getIntent());
        finishActivity();
    }

    // Sends a heartbeat and reschedules itself every 3 seconds until the activity finishes
    private Runnable mHeartBeat = new Runnable() {
        @Override
        public void run() {
            logger.debug("mHeartBeat.run()");
            if (!isFinishing()) {
                sendHeartBeat();
                // A new Handler is created on each run; because startHeartBeat runs on the main
                // thread, each one posts to the main looper.
                heartBeatHandler = new Handler();
                heartBeatHandler.postDelayed(this, 3000);
            }
        }
    };

    private void sendHeartBeat() {
        logger.debug("sendHeartBeat()");
        // The heartbeat goes out asynchronously once a location is delivered, so a request can
        // still be in flight after the loop stops.
        LocationCallbackManager.getInstance().requestLocation(this::sendHeartBeatWithLocation);
    }

    /**
     * Handles the scheduled-ride cancel sent from cancelPrescheduledRideIfPresent; success closes
     * the screen with RESULT_CANCELED.
     */
    protected class CancelRideResponseListener implements ResponseListener<CancelRideResponse> {
        @Override
        public void onResponse(CancelRideResponse response) {
            logger.debug("OnCancelRideResponse RESULT_CANCELED");
            setResult(RESULT_CANCELED);
            finishActivity();
        }
    }

    protected class CancelRideErrorListener implements ErrorListener {
        @Override
        public void onErrorResponse(APIError error) {
            // AuthError is matched before the general APIError clause; any other error shows a
            // dialog that closes the screen when confirmed.
            try {
                throw error;
            } catch (AuthError e) {
                AuthErrorHandler.handleAuthError(SearchingForDriverActivity.this, e);
            } catch (APIError e) {
                showErrorDialog(e, this::onErrorDialogConfirmed);
            }
        }

        private void onErrorDialogConfirmed(DialogInterface dialog, int which) {
            logger.debug("OnCancelRideError onClick() RESULT_CANCELED");
            setResult(RESULT_CANCELED);
            finishActivity();
        }
    }

    private class HeartBeatResponseListener implements ResponseListener<HeartBeatResponse> {
        @Override
        public void onResponse(HeartBeatResponse response) {

            RideDetails currentRideDetails = response.getCurrentRideDetails();
            // A status handled by handleHeartBeatStatus ends processing here; otherwise the
            // pending ride status takes precedence over the current ride's status.
            if (!handleHeartBeatStatus(response)) {
                RideStatus rideStatus = null;
                if (response.getPendingRideStatus() != null) {
                    rideStatus = response.getPendingRideStatus();
                } else if (currentRideDetails != null) {
                    rideStatus = currentRideDetails.getRideStatus();
                }

                if (rideStatus != null) {
                    logger.debug("OnHeartBeatResponse rideStatus=" + rideStatus.toString());

                    switch (rideStatus) {
                        case ACCEPTED:
                            // Stores the response before finishing so a deferred artificial-wait
                            // result can use it; the boarding-pass flag is true whenever the
                            // response has one.
                            heartBeatResponse = response;
                            finishWithDriverFound(response, response.getBoardingPass() != null);
                            if(response.getCurrentRideDetails()!= null) {
                                // The ride id is saved even when finishing was deferred.
                                rideIdStore.save(response.getCurrentRideDetails().getRideId());
                            }
                            break;
                        case CANCELLED:
                        case NO_SHOW:
                            onRideCanceled();
                            break;
                        case SEARCHING_FOR_DRIVER:
                            // Searching for Driver so do nothing
                            break;
                        // Delivery may be delayed 5 seconds depending on
                        // shouldWaitForTimerToCloseScreen.
                        case NO_AVAILABLE_DRIVER:
                            finishWithNoAvailableDriver(response.getNoAvailableDriverMessage());
                            break;
                        default:
                            // Any other status closes with retry code 3 and logs a warning.
                            finishWithRetryResult();
                            logger.warning("OnHeartBeatResponse unexpected rideStatus: " + rideStatus);
                            break;
                    }
                } else {
                    logger.debug("OnHeartBeatResponse rideStatus is null. probably a heartbeat that was sent before the proposal was accepted");
                    // A response with no status at all is treated as a cancelled ride.
                    onRideCanceled();
                }
            }
        }
    }

    private class HeartBeatErrorListener implements ErrorListener {
        @Override
        public void onErrorResponse(APIError error) {
            try {
                throw error;
            } catch (AuthError e) {
                // On auth failure the proposal is dropped and polling stops before the auth
                // handler runs.
                new RideProposalRepository(SearchingForDriverActivity.this).drop();
                stopHeartBeat();
                AuthErrorHandler.handleAuthError(SearchingForDriverActivity.this, e);
            } catch (UnsupportedAppVersion e) {
                // Version and transport errors are only logged; polling keeps running and retries
                // on the next tick.
                logger.error("SearchingForDriverActivity.OnHeartBeatError UnsupportedAppVersion: " + e.getMessage());
            } catch (TException e) {
                logger.error("SearchingForDriverActivity.OnHeartBeatError TException: " + e.getMessage());
            } catch (APIError e) {
                // Other errors show a short toast on each failed heartbeat, and the loop
                // continues.
                Toast.makeText(getBaseContext(), getString(R.string.error_server_short), Toast.LENGTH_LONG).show();
                logger.error("SearchingForDriverActivity.OnHeartBeatError APIError: " + e.getClass().toString() + ": " + e.getMessage());
            }
        }
    }

    public void animateProgressBar(boolean isForward) {
        // Forward slides from -screenWidth to 0 and backward from 0 to screenWidth, so the bar
        // enters from the left and leaves to the right.
        float start = isForward ? -screenWidth : 0;
        float end = !isForward ? screenWidth : 0;
        translationAnimator = ObjectAnimator.ofFloat(progressView, "translationX", start, end);
        translationAnimator.setDuration(200);
        translationAnimator.setInterpolator(new LinearInterpolator());
        translationAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // After each 200 ms slide there is a 500 ms pause, then the opposite direction
                // runs; for example true goes -W to 0, then false goes 0 to W, then true again.
                ActivityUtil.scheduleOnMainThread(() -> restartAnimation(isForward), 500L);
            }

            private void restartAnimation(boolean isInvertedForward) {
                // The loop continues only while shouldAnimateProgress is true; after onStop no new
                // slide starts.
                if (shouldAnimateProgress) {
                    animateProgressBar(!isInvertedForward);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        translationAnimator.start();

    }

    @Override
    protected void onStart() {
        super.onStart();
        logger.debug("HB_ISSUE, onStart");
        isActive = true;
        // Heartbeats start here only when the intent or an accepted or booked event has allowed
        // them.
        if (canStartSendingHeartbeat) {
            logger.debug("HB_ISSUE, onStart, startHeartBeat");
            startHeartBeat();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        isActive = false;
        // Polling pauses while the screen is stopped and resumes in onStart, but the progress bar
        // loop does not.
        stopHeartBeatIfRunning();
        shouldAnimateProgress = false;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNoAvailableDriverEvent(NoAvailableDriverEvent event) {
        logger.debug("CHECK_NO_AVAILABLE_DRIVER, onNoAvailableDriverEvent");
        // Routes to the same path as a NO_AVAILABLE_DRIVER heartbeat, including the optional
        // 5-second delay.
        finishWithNoAvailableDriver(event.getMessage());
    }
}
