/*
 * Shows one payment history event and its ride on a details screen. onCreate reads the event and
 * ride details from intent extras and stores the event in paymentEvent. It then builds one info
 * card, filling its date, sub-service, address, driver and payment sections in turn before adding
 * the card to detailsRoot. The binding methods read that field as well as the details passed in,
 * so it must be set first. The issue button either requests support actions and lists them in a
 * bottom sheet or falls back to general support. An executed action's result then swaps the issue
 * prompt for the no-show mark.
 */
package via.rider.activities;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import java.util.Collections;

import bubble.dan.R;
import via.rider.activities.support.BaseSupportActivity;
import via.rider.activities.support.FeatureFlags;
import via.rider.components.CustomButton;
import via.rider.components.CustomTextView;
import via.rider.components.support.HistoryDetailsSupportBottomSheet;
import via.rider.frontend.entity.auth.WhoAmI;
import via.rider.frontend.entity.history.PaymentEvent;
import via.rider.frontend.entity.history.RideHistoryDetails;
import via.rider.frontend.entity.payment.PaymentMethodType;
import via.rider.frontend.entity.ride.RideSupplier;
import via.rider.frontend.entity.support.SupportAction;
import via.rider.frontend.response.GetSupportActionsListResponse;
import via.rider.infra.frontend.error.APIError;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.utils.ConnectivityUtils;
import via.rider.infra.utils.ObjectUtils;
import via.rider.infra.utils.Optional;
import via.rider.managers.AppThemeManager;
import via.rider.util.AddressMatcher;
import via.rider.util.DateFormatUtils;
import via.rider.util.DialogUtils;
import via.rider.util.address.format.AddressFormatterFactory;

public class HistoryDetailsActivity extends BaseSupportActivity implements View.OnClickListener {

    private static final ViaLogger logger = ViaLogger.getLogger(HistoryDetailsActivity.class);
    private CustomTextView issueHeader;
    private CustomButton issueButton;
    private LinearLayout detailsRoot;
    private CustomTextView toolbarTitle;
    private ImageView noShowLogo;
    private CustomTextView noShowText;
    private HistoryDetailsSupportBottomSheet supportBottomSheet;
    /**
     * Event shown on this screen, set once in onCreate from the intent. It stays null when either
     * history extra is missing; getRideId then returns null, and the issue button always ends in
     * the fallback support flow.
     */
    private PaymentEvent paymentEvent;
    private View supportContainer;
    /**
     * Progress overlay shared by setLoading and the support-actions request. It is shown before
     * the request is sent and hidden again in both the success and the error callback.
     */
    private View progressBar;

    /**
     * Inflates the info card, fills its sections, and only then attaches it to detailsRoot, so the
     * card is added once and already populated. The payment section alone is hidden when the ride
     * cost string is empty, there is no event, or the UI variant is off. For example, a cost of ""
     * leaves the date, addresses and driver rows but no payment rows.
     */
    private void bindInfoCard(@NonNull RideHistoryDetails rideHistoryDetails) {
        View infoCard = inflateLayout(R.layout.history_details_info_card);
        View eventTimeSection = infoCard.findViewById(R.id.rlHistoryDetailsEventTime);
        View locationSection = infoCard.findViewById(R.id.rlHistoryDetailsAddresses);
        View driverSection = infoCard.findViewById(R.id.llHistoryDetailsDriverInfo);
        View paymentSection = infoCard.findViewById(R.id.llHistoryDetailsPaymentInfo);

        bindDateAndPassengers(rideHistoryDetails, eventTimeSection);
        bindSubService(infoCard);
        bindLocations(rideHistoryDetails, locationSection);
        bindDriverInfo(rideHistoryDetails, driverSection);
        if (TextUtils.isEmpty(rideHistoryDetails.getRideCostStr()) || paymentEvent == null || !AppThemeManager.UiVariant.isEnabled()) {
            paymentSection.setVisibility(View.GONE);
        } else {
            bindPaymentInfo(paymentEvent, rideHistoryDetails, paymentSection);
        }
        detailsRoot.addView(infoCard);
    }

    private void bindDriverInfo(@NonNull RideHistoryDetails rideHistoryDetails, @NonNull View driverSection) {
        // The driver row appears only with the feature flag on. The driver's name is the single
        // word to emphasise within the formatted sentence: medium typeface for the name, light for
        // the rest.
        if (FeatureFlags.showDriverInfoInWaitForRide()) {
            CustomTextView driverName = driverSection.findViewById(R.id.tvHistoryDetailsDriverName);
            driverName.setText(AddressMatcher.highlightText(
                    this,
                    getString(R.string.history_details_driver, rideHistoryDetails.getDriverName()),
                    Collections.singletonList(rideHistoryDetails.getDriverName()),
                    R.string.typeface_light,
                    R.string.typeface_medium)
            );
            driverSection.setVisibility(View.VISIBLE);
        } else {
            driverSection.setVisibility(View.GONE);
        }
    }

    /**
     * Picks rows by the sign of each amount. A positive direct amount fills the refund-worded row,
     * a negative one the charge row, and a null or zero amount shows neither. The credit amount is
     * handled the same way on its own, so a card row and a credit row can both appear. For
     * example, -12.5 with the failed flag shows the charge row with the failed tag and a red
     * value. The total line is filled and the section shown in every case.
     */
    private void bindPaymentInfo(@NonNull PaymentEvent paymentEvent, @NonNull RideHistoryDetails rideHistoryDetails, @NonNull View paymentSection) {
        if ((paymentEvent.getDirectAmount() != null) && (paymentEvent.getDirectAmount() > 0.0)) {
            LinearLayout creditCardPositiveTag = paymentSection.findViewById(R.id.history_cc_positive_value_failed_tv);
            TextView creditCardPositivePlaceholder = paymentSection.findViewById(R.id.history_cc_failed_positive_payment_placeholder);
            RelativeLayout creditCardPositive = paymentSection.findViewById(R.id.hist_details_cc_positive);
            CustomTextView creditCardPositiveValue = paymentSection.findViewById(R.id.history_cc_positive_value_tv);
            CustomTextView creditCardPositiveInfo = paymentSection.findViewById(R.id.history_cc_positive_info_tv);

            // On failure the tag is shown and the placeholder becomes INVISIBLE, so it still takes
            // its space in the layout. Otherwise both are GONE and take no space.
            creditCardPositiveTag.setVisibility(paymentEvent.isFailed() ? View.VISIBLE : View.GONE);
            creditCardPositivePlaceholder.setVisibility(paymentEvent.isFailed() ? View.INVISIBLE : View.GONE);
            creditCardPositive.setVisibility(View.VISIBLE);
            creditCardPositiveValue.setText(paymentEvent.getDirectAmountStr());

            creditCardPositiveValue.setTextColor(
                    paymentEvent.isFailed() ? ContextCompat.getColor(this, R.color.colorHistoryCardRed) :
                            ContextCompat.getColor(this, R.color.breakdown_text_color)
            );

            // A null method type skips the switch, which would throw on a null enum, and shows the
            // generic refunded text instead.
            if (paymentEvent.getPaymentMethodType() != null) {
                switch (paymentEvent.getPaymentMethodType()) {
                    case PAYPAL:
                        creditCardPositiveInfo.setText(R.string.history_details_refunded_to_paypal);
                        break;
                    case CREDIT_CARD:
                    // Google Pay refunds use the card wording. The last four digits, or an empty
                    // string when missing, fill the sentence and are highlighted in it.
                    case GOOGLE_PAY:
                        String creditCardNumber = paymentEvent.getCardFourDigits();
                        creditCardPositiveInfo.setText(AddressMatcher.highlightText(
                                this,
                                getString(R.string.history_details_refunded_to_card, !TextUtils.isEmpty(creditCardNumber) ? creditCardNumber : ""),
                                Collections.singletonList(paymentEvent.getCardFourDigits()),
                                R.string.typeface_light,
                                R.string.typeface_medium)
                        );
                        break;
                    case WALLET:
                    case GENERIC_PAYMENT_METHOD:
                        creditCardPositiveInfo.setText(AddressMatcher.highlightText(
                                this,
                                getString(R.string.history_details_charged_to_wallet_last_four_digits, !TextUtils.isEmpty(paymentEvent.getCardFourDigits()) ? paymentEvent.getCardFourDigits() : ""),
                                Collections.singletonList(paymentEvent.getCardFourDigits()),
                                R.string.typeface_light,
                                R.string.typeface_medium)
                        );
                        break;
                    default:
                        // Types not listed here, such as cash or SEPA, get the generic refunded
                        // text.
                        creditCardPositiveInfo.setText(R.string.history_details_refunded);
                }
            } else {
                creditCardPositiveInfo.setText(R.string.history_details_refunded);
            }
            setPaymentContentDescription(creditCardPositiveValue, creditCardPositiveInfo);
        } else if (paymentEvent.getDirectAmount() != null && (paymentEvent.getDirectAmount() < 0.0)) {
            LinearLayout creditCardNegativeTag = paymentSection.findViewById(R.id.history_cc_negative_value_failed_tv);
            TextView creditCardNegativePlaceholder = paymentSection.findViewById(R.id.history_cc_failed_payment_placeholder);
            RelativeLayout creditCardNegative = paymentSection.findViewById(R.id.hist_details_cc_negative);
            CustomTextView creditCardNegativeValue = paymentSection.findViewById(R.id.history_cc_negative_value_tv);
            CustomTextView creditCardNegativeInfo = paymentSection.findViewById(R.id.history_cc_negative_info_tv);

            creditCardNegativeTag.setVisibility(paymentEvent.isFailed() ? View.VISIBLE : View.GONE);
            creditCardNegativePlaceholder.setVisibility(paymentEvent.isFailed() ? View.INVISIBLE : View.GONE);
            creditCardNegative.setVisibility(View.VISIBLE);
            creditCardNegativeValue.setText(paymentEvent.getDirectAmountStr());

            creditCardNegativeValue.setTextColor(
                    paymentEvent.isFailed() ? ContextCompat.getColor(this, R.color.colorHistoryCardRed) :
                            ContextCompat.getColor(this, R.color.breakdown_text_color)
            );

            // When the event carries a method name, that name drives the wording through
            // templates. Only when there is no name does the switch on method type pick a fixed
            // sentence.
            if (paymentEvent.getPaymentMethodType() != null) {
                String paymentMethodName = paymentEvent.getPaymentMethodName();
                if (TextUtils.isEmpty(paymentMethodName)) {
                    switch (paymentEvent.getPaymentMethodType()) {
                        case CREDIT_CARD:
                            String creditCardNumber = paymentEvent.getCardFourDigits();
                            creditCardNegativeInfo.setText(AddressMatcher.highlightText(
                                    this,
                                    getString(R.string.history_details_charged_to_card, !TextUtils.isEmpty(creditCardNumber) ? creditCardNumber : ""),
                                    Collections.singletonList(paymentEvent.getCardFourDigits()),
                                    R.string.typeface_light,
                                    R.string.typeface_bold)
                            );
                            break;
                        case WALLET:
                        case GENERIC_PAYMENT_METHOD:
                            // A wallet without last four digits gets the plain wallet sentence
                            // rather than one with an empty digits slot.
                            if (TextUtils.isEmpty(paymentEvent.getCardFourDigits())) {
                                creditCardNegativeInfo.setText(R.string.history_details_charged_to_wallet);
                            } else {
                                creditCardNegativeInfo.setText(AddressMatcher.highlightText(
                                        this,
                                        getString(R.string.history_details_charged_to_wallet_last_four_digits, !TextUtils.isEmpty(paymentEvent.getCardFourDigits()) ? paymentEvent.getCardFourDigits() : ""),
                                        Collections.singletonList(paymentEvent.getCardFourDigits()),
                                        R.string.typeface_light,
                                        R.string.typeface_bold)
                                );
                            }
                            break;
                        case PAYPAL:
                            creditCardNegativeInfo.setText(R.string.history_details_charged_to_paypal);
                            break;
                        case SEPA:
                            creditCardNegativeInfo.setText(R.string.history_details_charged_to_sepa);
                            break;
                        case CASH:
                            creditCardNegativeInfo.setText(R.string.history_details_charged_to_cash);
                            break;
                        case VOUCHER:
                            creditCardNegativeInfo.setText(R.string.history_details_charged_to_voucher);
                            break;
                        case OPAL_PAY:
                            creditCardNegativeInfo.setText(R.string.history_details_charged_to_opalpay);
                            break;
                        // Types not listed, Google Pay among them, fall back to the card sentence
                        // with an empty digits value.
                        default:
                            creditCardNegativeInfo.setText(getString(R.string.history_details_charged_to_card, ""));
                            break;
                    }
                } else {
                    // With a name, card, wallet and generic methods share one template that takes
                    // the name and the last four digits, which are empty when missing. For
                    // example, a method name and digits 1234 fill both slots, with 1234 set in
                    // bold.
                    if (paymentEvent.getPaymentMethodType().equals(PaymentMethodType.CREDIT_CARD)) {
                        creditCardNegativeInfo.setText(AddressMatcher.highlightText(
                                this,
                                getString(R.string.history_details_charged_to_card_template, paymentMethodName, !TextUtils.isEmpty(paymentEvent.getCardFourDigits()) ? paymentEvent.getCardFourDigits() : ""),
                                Collections.singletonList(paymentEvent.getCardFourDigits()),
                                R.string.typeface_light,
                                R.string.typeface_bold)
                        );
                    } else if (paymentEvent.getPaymentMethodType().equals(PaymentMethodType.WALLET) ||
                            paymentEvent.getPaymentMethodType().equals(PaymentMethodType.GENERIC_PAYMENT_METHOD)) {
                        creditCardNegativeInfo.setText(AddressMatcher.highlightText(
                                this,
                                getString(R.string.history_details_charged_to_card_template, paymentMethodName, !TextUtils.isEmpty(paymentEvent.getCardFourDigits()) ? paymentEvent.getCardFourDigits() : ""),
                                Collections.singletonList(paymentEvent.getCardFourDigits()),
                                R.string.typeface_light,
                                R.string.typeface_bold)
                        );
                    } else {
                        // Any other named method uses the name-only template, with no
                        // highlighting.
                        creditCardNegativeInfo.setText(getString(R.string.history_details_charged_to_template, paymentMethodName));
                    }
                }
            } else {
                // An event with no method type at all is worded as a card charge with an empty
                // digits value.
                creditCardNegativeInfo.setText(getString(R.string.history_details_charged_to_card, ""));
            }
            setPaymentContentDescription(creditCardNegativeValue, creditCardNegativeInfo);
        }

        // The ride credit rows only get their value text. Their info text is whatever the layout
        // holds, and that text goes into the spoken description.
        if ((paymentEvent.getCreditAmount() != null) && (paymentEvent.getCreditAmount() > 0.0)) {
            RelativeLayout rideCreditPositive = paymentSection.findViewById(R.id.hist_details_ride_credit_positive);
            CustomTextView rideCreditPositiveInfo = paymentSection.findViewById(R.id.history_ride_credit_positive_info_tv);
            CustomTextView rideCreditPositiveValue = paymentSection.findViewById(R.id.history_ride_credit_positive_value_tv);

            rideCreditPositive.setVisibility(View.VISIBLE);
            rideCreditPositiveValue.setText(paymentEvent.getCreditAmountStr());
            setPaymentContentDescription(rideCreditPositiveValue, rideCreditPositiveInfo);
        } else if (paymentEvent.getCreditAmount() != null && (paymentEvent.getCreditAmount() < 0.0)) {
            RelativeLayout rideCreditNegative = paymentSection.findViewById(R.id.hist_details_ride_credit_negative);
            CustomTextView rideCreditNegativeInfo = paymentSection.findViewById(R.id.history_ride_credit_negative_info_tv);
            CustomTextView rideCreditNegativeValue = paymentSection.findViewById(R.id.history_ride_credit_negative_value_tv);

            rideCreditNegative.setVisibility(View.VISIBLE);
            rideCreditNegativeValue.setText(paymentEvent.getCreditAmountStr());
            setPaymentContentDescription(rideCreditNegativeValue, rideCreditNegativeInfo);
        }

        CustomTextView totalValue = paymentSection.findViewById(R.id.tvHistoryDetailsTotalValue);
        CustomTextView totalInfo = paymentSection.findViewById(R.id.tvHistoryDetailsTotal);

        // The label depends on whether the event is post-ride. getAmountDisplay gets the
        // paymentEvent field, the same non-null event passed in from bindInfoCard, so it yields
        // the event's amount string.
        totalInfo.setText(paymentEvent.isPostRide() ? R.string.history_details_total_post_ride : R.string.history_details_total_pre_ride);
        totalValue.setText(getAmountDisplay(this.paymentEvent, rideHistoryDetails));
        paymentSection.setVisibility(View.VISIBLE);
    }

    /**
     * Shows only the first address of each list, and only when both lists are non-null and
     * non-empty. Otherwise both text views keep the layout's own text. The event icon is set in
     * every case.
     */
    private void bindLocations(@NonNull RideHistoryDetails rideHistoryDetails, @NonNull View locationSection) {
        ImageView eventLogo = locationSection.findViewById(R.id.ivHistoryDetailsEventLogo);
        TextView originTxt = locationSection.findViewById(R.id.tvHistoryDetailsOrigin);
        TextView destinationTxt = locationSection.findViewById(R.id.tvHistoryDetailsDestination);
        eventLogo.setImageResource(getEventIconRes());
        if (rideHistoryDetails.getDestinationAddress() != null
                && rideHistoryDetails.getOriginAddress() != null
                && !rideHistoryDetails.getDestinationAddress().isEmpty()
                && !rideHistoryDetails.getOriginAddress().isEmpty()) {
            originTxt.setText(AddressFormatterFactory.create().formatAddress(rideHistoryDetails.getOriginAddress().get(0)));
            destinationTxt.setText(AddressFormatterFactory.create().formatAddress(rideHistoryDetails.getDestinationAddress().get(0)));
        }
    }

    /**
     * Date and time come from the pickup timestamp when the event has ride details with a positive
     * pickup time; otherwise they come from the event timestamp. A pickup time of 0 therefore
     * counts as missing.
     */
    private void bindDateAndPassengers(@NonNull RideHistoryDetails rideHistoryDetails, @NonNull View eventTimeSection) {
        TextView dateTxt = (CustomTextView) eventTimeSection.findViewById(R.id.tvHistoryDetailsDate);
        TextView timeTxt = (CustomTextView) eventTimeSection.findViewById(R.id.tvHistoryDetailsTime);
        TextView passengersTxt = eventTimeSection.findViewById(R.id.tvHistoryDetailsPassengersAmount);
        ImageView passengersLogo = eventTimeSection.findViewById(R.id.ivHistoryDetailsPassengersIcon);
        passengersLogo.setImageResource(getPassengerIconRes(rideHistoryDetails));

        if ((paymentEvent.getRideHistoryDetails() != null) && (paymentEvent.getRideHistoryDetails().getPickupTs() > 0)) {
            dateTxt.setText(DateFormatUtils.formatDate(paymentEvent.getRideHistoryDetails().getPickupTs()));
            timeTxt.setText(getString(R.string.support_action_ride_time, DateFormatUtils.formatTime(paymentEvent.getRideHistoryDetails().getPickupTs())));
        } else {
            dateTxt.setText(DateFormatUtils.formatDate(paymentEvent.getEventTs()));
            timeTxt.setText(getString(R.string.support_action_ride_time, DateFormatUtils.formatTime(paymentEvent.getEventTs())));
        }

        // The plural string is used only above 1. For example, 3 gives the multiple-passenger
        // string with 3, while 1, 0 or a negative count give the single-passenger string.
        passengersTxt.setText(rideHistoryDetails.getPassengersCount() > 1 ?
                getString(R.string.history_details_multiple_passengers, rideHistoryDetails.getPassengersCount()) :
                getString(R.string.history_details_one_passenger));
    }

    /**
     * Shows the sub-service label only when the lookup returns a non-empty value. A null or empty
     * result hides the view, since TextUtils.isEmpty treats both alike.
     */
    private void bindSubService(View infoCard) {
        TextView subServiceText = (CustomTextView) infoCard.findViewById(R.id.history_event_subservice);
        String subService = ObjectUtils.resolveOrNull(this::getSubService);
        if (!TextUtils.isEmpty(subService)) {
            subServiceText.setText(subService);
            subServiceText.setVisibility(View.VISIBLE);
        } else {
            subServiceText.setVisibility(View.GONE);
        }
    }

    /**
     * Maps the event type to an icon. A null event and any unlisted type get the generic ride
     * icon.
     */
    @DrawableRes
    private int getEventIconRes() {
        if (paymentEvent != null) {
            switch (paymentEvent.getPaymentEventType()) {
                case RIDE:
                    // The waived check runs first, so a post-ride waived ride shows the waived
                    // icon even if it also failed. A post-ride ride that was neither waived nor
                    // failed shows the recharge icon; all other rides show the plain ride icon.
                    if (paymentEvent.isPostRide() && paymentEvent.isWaived()) {
                        return R.drawable.ic_history_waived_ride;
                    } else if (paymentEvent.isPostRide() && !paymentEvent.isFailed()) {
                        return R.drawable.ic_history_recharge;
                    } else {
                        return R.drawable.ic_history_ride;
                    }
                case RIDE_NO_SHOW:
                    return R.drawable.ic_history_no_show;
                case REFUND:
                    return R.drawable.ic_history_refund_credit;
                case RIDE_CANCEL:
                    // A cancellation charged after the ride shares the recharge icon; other
                    // cancellations get the cancelled icon.
                    return paymentEvent.isPostRide() ? R.drawable.ic_history_recharge : R.drawable.ic_history_ride_cancelled;
                case RIDE_PASSENGER_COUNT_CHANGE:
                    return R.drawable.ic_history_plus_passengers;
                default:
                    return R.drawable.ic_history_ride;
            }
        }
        return R.drawable.ic_history_ride;
    }

    /**
     * Counts 1 to 4 each get their own icon. Any other count, including 0, negatives and 5 or
     * more, gets the four-plus icon.
     */
    @DrawableRes
    private int getPassengerIconRes(@NonNull RideHistoryDetails rideHistoryDetails) {
        switch (rideHistoryDetails.getPassengersCount()) {
            case 1:
                return R.drawable.ic_passengers_one_black;
            case 2:
                return R.drawable.ic_passengers_two_black;
            case 3:
                return R.drawable.ic_passengers_three_black;
            case 4:
                return R.drawable.ic_passengers_four_black;
            default:
                return R.drawable.ic_passengers_four_plus_black;
        }
    }

    /**
     * Inflates against detailsRoot so the root's layout params apply, but with attachToRoot false.
     * The caller must add the view itself, as bindInfoCard does after binding.
     */
    private View inflateLayout(int layoutId) {
        LayoutInflater inflater = LayoutInflater.from(detailsRoot.getContext());
        return inflater.inflate(layoutId, detailsRoot, false);
    }

    /**
     * Null-safe: a null details object or a null supplier counts as not express.
     */
    private boolean isExpressRide(RideHistoryDetails rideHistoryDetails) {
        return rideHistoryDetails != null && rideHistoryDetails.getRideSupplier() != null && rideHistoryDetails.getRideSupplier().equals(RideSupplier.VIA_EXPRESS);
    }

    private String getSubService() {
        return paymentEvent.getSubService();
    }

    /**
     * Has the DialogInterface.OnClickListener shape, so it can be passed as a method reference to
     * close the screen from the no-connection dialog.
     */
    private void finishOnDialogClick(DialogInterface dialogInterface, int which) {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The support container is made visible up front, whatever the extras hold.
        supportContainer = findViewById(R.id.llHistoryDetailsSupportContainer);
        supportContainer.setVisibility(View.VISIBLE);
        progressBar = findViewById(R.id.rlProgressBar);
        detailsRoot = findViewById(R.id.history_details_root);
        supportBottomSheet = findViewById(R.id.hdbsSupportOptions);

        noShowLogo = findViewById(R.id.ivHistoryDetailsReviewingNoShowLogo);
        noShowText = findViewById(R.id.ivHistoryDetailsReviewingNoShowText);
        issueHeader = findViewById(R.id.tvHistoryDetailsIssueHeader);
        issueButton = findViewById(R.id.tvHistoryDetailsIssueButton);
        // The activity is its own click listener; onClick handles only this button.
        issueButton.setOnClickListener(this);

        // With the no-connection flag set, nothing is bound, and the dialog's click handler closes
        // the screen.
        if (getIntent().hasExtra("extra_no_connection") && getIntent().getBooleanExtra("extra_no_connection", false)) {
            DialogUtils.showNoConnectionDialog(this, this::finishOnDialogClick);
        } else {
            // The event and card are bound only when both extras are present. The event is stored
            // before bindInfoCard because the binding methods read it from the field.
            if (getIntent().hasExtra("extra_history_element") && getIntent().hasExtra("extra_history_details_element")) {
                paymentEvent = (PaymentEvent) getIntent().getSerializableExtra("extra_history_element");
                bindInfoCard((RideHistoryDetails) getIntent().getSerializableExtra("extra_history_details_element"));
            }

            // The toolbar title and support texts need only the details extra, which is read again
            // here. Without it, the layout's default texts stay.
            if (getIntent().hasExtra("extra_history_details_element")) {
                RideHistoryDetails rideHistoryDetails = (RideHistoryDetails) getIntent().getSerializableExtra("extra_history_details_element");

                // toolbarContainer comes from the base class and is checked for null, so the title
                // is set only when the container exists.
                if (toolbarContainer != null) {
                    toolbarTitle = toolbarContainer.findViewById(R.id.tvHistoryDetailsToolbarTitle);
                    toolbarTitle.setText(isExpressRide(rideHistoryDetails) ? R.string.history_express_detail_toolbar_title : R.string.history_detail_toolbar_title);
                }

                // A live support component replaces the issue header and button text with its own
                // title and button title.
                if (rideHistoryDetails.getLiveSupportComponent() != null) {
                    issueHeader.setText(rideHistoryDetails.getLiveSupportComponent().getTitle());
                    issueButton.setText(rideHistoryDetails.getLiveSupportComponent().getButtonTitle());
                }
            }
        }
    }

    @Override
    protected int getNavigationIconRes() {
        return R.drawable.ic_back_arrow;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.history_details_activity;
    }

    @Override
    public int getToolbarId() {
        return R.id.toolbar;
    }

    /**
     * Runs when the request succeeds. A non-empty action list opens in the bottom sheet with
     * onSupportActionClick as the handler. A null or empty list falls back to the general support
     * flow and records that fallback.
     */
    private void onSupportActionsLoaded(GetSupportActionsListResponse getSupportActionsListResponse) {
        progressBar.setVisibility(View.GONE);
        logger.error("HistorySupport: response received");
        if (getSupportActionsListResponse.getActions() != null && !getSupportActionsListResponse.getActions().isEmpty()) {
            supportBottomSheet.showActions(getSupportActionsListResponse.getActions(), this::onSupportActionClick);
        } else {
            openSupport(null, issueButton);
            trackSupportFlow("fallback_email");
        }
    }

    /**
     * Any API error hides the progress and takes the same fallback as an empty action list.
     */
    private void onSupportActionsError(APIError error) {
        logger.error("HistorySupport: get support actions list error");
        progressBar.setVisibility(View.GONE);
        openSupport(null, issueButton);
        trackSupportFlow("fallback_email");
    }

    private void requestSupportActions(@Nullable PaymentEvent paymentEvent) {
        Optional<WhoAmI> whoAmIOptional = sessionManager.getCredentials();

        // The request is made only when the device is connected, an event with ride details exists
        // and credentials are present; any missing condition goes straight to the fallback.
        if (ConnectivityUtils.isConnected(this) && paymentEvent != null && paymentEvent.getRideHistoryDetails() != null && whoAmIOptional.isPresent()) {
            // Progress is shown before the asynchronous call, and each of the two callbacks hides
            // it again.
            progressBar.setVisibility(View.VISIBLE);
            getSupportActionsList(whoAmIOptional.get(), paymentEvent.getRideHistoryDetails().getRideId(),
                    getSupportActionsListResponse -> onSupportActionsLoaded(getSupportActionsListResponse),
                    apiError -> onSupportActionsError(apiError));
        } else {
            openSupport(null, issueButton);
            trackSupportFlow("fallback_email");
        }
    }

    /**
     * Only the issue button is handled. With extra support options off, the server request is
     * skipped and the fallback runs directly.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvHistoryDetailsIssueButton:
                if (FeatureFlags.showAdditionalSupportOptions()) {
                    requestSupportActions(paymentEvent);
                } else {
                    openSupport(null, issueButton);
                    trackSupportFlow("fallback_email");
                }
                break;
        }
    }

    /**
     * A first back press closes an open support sheet. Only a back press with the sheet closed
     * leaves the screen.
     */
    @Override
    public void onBackPressed() {
        if (supportBottomSheet.isOpen()) {
            supportBottomSheet.close();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Ride id of the shown event, or null when there is no event or the event has no ride details.
     */
    @Nullable
    @Override
    protected Long getRideId() {
        return (paymentEvent != null && paymentEvent.getRideHistoryDetails() != null) ?
                paymentEvent.getRideHistoryDetails().getRideId() : null;
    }

    /**
     * Toggles the same progress overlay that the support request uses.
     */
    @Override
    public void setLoading(boolean show) {
        progressBar.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Returns the payment event's amount, else the ride cost, else an empty string.
     */
    protected String getAmountDisplay(PaymentEvent paymentEvent, RideHistoryDetails historyDetail) {
        if (paymentEvent != null) {
            return paymentEvent.getAmountStr();
        } else if (historyDetail != null) {
            return historyDetail.getRideCostStr();
        } else {
            return "";
        }
    }

    /**
     * Builds the spoken description from the info text and then the value text. It must run after
     * both views have their final text, or it would read the layout's earlier text.
     */
    private void setPaymentContentDescription(CustomTextView valueTextView, CustomTextView infoTextView) {
        valueTextView.setContentDescription(getString(R.string.talkback_history_payment, infoTextView.getText(), valueTextView.getText()));
    }

    /**
     * Switches between two mutually exclusive states. With show true, the no-show logo and text
     * appear and the issue header and button are hidden; with false, the reverse.
     */
    private void setVMarkVisible(boolean show) {
        logger.debug("HistorySupport: show the V mark. show == " + show);

        noShowLogo.setVisibility(show ? View.VISIBLE : View.GONE);
        noShowText.setVisibility(show ? View.VISIBLE : View.GONE);

        issueHeader.setVisibility(show ? View.GONE : View.VISIBLE);
        issueButton.setVisibility(show ? View.GONE : View.VISIBLE);
    }

    /**
     * A successful action shows the no-show mark; a failed one brings back the issue header and
     * button.
     */
    @Override
    protected void onSupportActionExecuted(boolean result) {
        logger.debug("HistorySupport: onSupportActionExecuted, success == " + result);

        setVMarkVisible(result);
    }

    /**
     * The sheet is closed before the base class handles the action, so it is not left open once
     * the action is handed on.
     */
    @Override
    public void onSupportActionClick(@NonNull SupportAction supportAction) {
        logger.debug("HistorySupport: onSupportActionClick");

        if (supportBottomSheet.isOpen()) {
            supportBottomSheet.close();
        }

        super.onSupportActionClick(supportAction);
    }
}
