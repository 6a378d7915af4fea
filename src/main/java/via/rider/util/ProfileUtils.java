package via.rider.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import com.mparticle.MParticle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import bubble.dan.R;
import via.rider.ViaRiderApplication;
import via.rider.activities.BaseActivity2;
import via.rider.activities.ProfileCallbacks;
import via.rider.activities.ProfilePaymentView;
import via.rider.analytics.enums.AccessFromScreenEnum;
import via.rider.dialog.AnnouncementDialog;
import via.rider.dialog.DefaultAnnouncementDialog;
import via.rider.frontend.entity.payment.PaymentMethodDetails;
import via.rider.frontend.entity.payment.PaymentMethodType;
import via.rider.frontend.entity.person.PersonaInfo;
import via.rider.frontend.entity.person.PersonaType;
import via.rider.frontend.entity.rider.DisabledAccountFields;
import via.rider.frontend.entity.rider.RiderAccount;
import via.rider.frontend.entity.rider.RiderProfile;
import via.rider.frontend.request.UpdateProfileRequest;
import via.rider.frontend.response.ChoosePersonaResponse;
import via.rider.frontend.response.GetAccountResponse;
import via.rider.frontend.response.HeartBeatResponse;
import via.rider.infra.analytics.AnalyticsLogger;
import via.rider.infra.entity.announcement.Announcement;
import via.rider.infra.utils.ObjectUtils;
import via.rider.managers.AppThemeManager;
import via.rider.model.ProfileItem;

/** The rider's profiles (personas) and their payment methods, as the stored account holds them, and the screens that edit them. */
public class ProfileUtils {
    /** Intent keys of the payment methods screens (BasePaymentMethodsActivity). */
    private static final String PROFILE_FLOW_TYPE_EXTRA = "via.rider.activities.BasePaymentMethodsActivity.PROFILE_FLOW_TYPE_EXTRA";
    private static final String PERSONA_INFO_EXTRA = "via.rider.activities.BasePaymentMethodsActivity.PERSONA_INFO_EXTRA";
    private static final String FROM_SCREEN_EXTRA = "via.rider.activities.BasePaymentMethodsActivity.FROM_SCREEN_EXTRA";
    /** The email of the business profile that ChangePaymentMethodActivity creates. */
    private static final String PROFILE_EMAIL_EXTRA = "via.rider.activities.ChangePaymentMethodActivity.PROFILE_EMAIL_EXTRA";

    /** Why a payment methods screen is open: to edit a profile, or to pick the method of a new business profile. */
    public enum ProfilesFlow {
        EDIT_PERSONAL_PROFILE(PersonaType.PERSONAL, R.string.profile_flow_edit_description),
        EDIT_BUSINESS_PROFILE(PersonaType.SELF_BUSINESS, R.string.profile_flow_edit_description),
        NEW_SELF_BUSINESS_PROFILE(PersonaType.SELF_BUSINESS, R.string.profile_flow_new_description),
        NEW_CORPORATE_BUSINESS_PROFILE(PersonaType.CORPORATE_BUSINESS, R.string.profile_flow_new_description);

        private final PersonaType personalType;
        private final int descriptionId;

        ProfilesFlow(PersonaType personalType, int descriptionId) {
            this.personalType = personalType;
            this.descriptionId = descriptionId;
        }

        public static ProfilesFlow getType(int ordinal) {
            return values()[ordinal];
        }

        public PersonaType getPersonalType() {
            return personalType;
        }

        public int getDescriptionId() {
            return descriptionId;
        }
    }

    private static GetAccountResponse getAccount() {
        return ViaRiderApplication.getInstance().getAccountRepository().getAccountResponse();
    }

    private static List<PersonaInfo> getPersonas() {
        List<PersonaInfo> personas = ObjectUtils.resolveOrNull(() -> getAccount().getPersonas().getPersonas());
        return personas == null ? new ArrayList<>() : personas;
    }

    /** Whether the rider already holds a payment method of this type. */
    public static boolean isPaymentMethodAdded(PaymentMethodType type) {
        for (PaymentMethodDetails method : ViaRiderApplication.getInstance().getPaymentStateRepository().getPaymentMethods()) {
            if (type.equals(method.getPaymentMethod())) return true;
        }
        return false;
    }

    /** Whether the rider holds a payment method other than a card (a wallet, PayPal, a voucher...). */
    public static boolean hasAlternativePaymentMethod() {
        for (PaymentMethodDetails method : ViaRiderApplication.getInstance().getPaymentStateRepository().getPaymentMethods()) {
            if (method.getPaymentMethod() != PaymentMethodType.CREDIT_CARD) return true;
        }
        return false;
    }

    /** The profile rides are booked under; null before the account is known. */
    public static PersonaInfo getCurrentPersona() {
        return getPersonaById(ObjectUtils.resolveOrNull(() -> getAccount().getPersonas().getCurrentPersonaId()));
    }

    /** The profile the profile chip switches to: the first one that isn't current; null with a single profile. */
    public static PersonaInfo getOtherPersona() {
        PersonaInfo current = getCurrentPersona();
        for (PersonaInfo persona : getPersonas()) {
            if (current == null || !persona.getPersonaId().equals(current.getPersonaId())) return persona;
        }
        return null;
    }

    public static PersonaInfo getPersonaById(Long personaId) {
        for (PersonaInfo persona : getPersonas()) {
            if (persona.getPersonaId().equals(personaId)) return persona;
        }
        return null;
    }

    public static int getProfilesCount() {
        return getPersonas().size();
    }

    public static boolean hasBusinessProfile() {
        for (PersonaInfo persona : getPersonas()) {
            if (persona.getPersonaType() != PersonaType.PERSONAL) return true;
        }
        return false;
    }

    /** Profiles are offered when the account lists them. */
    public static boolean isProfilesEnabled() {
        return !getPersonas().isEmpty();
    }

    /** Rides are booked under the personal profile (also when there are no profiles). */
    public static boolean isPersonalProfile() {
        PersonaInfo current = getCurrentPersona();
        return current == null || current.getPersonaType() == PersonaType.PERSONAL;
    }

    /** An account whose profile is managed by an organisation: its email and payment methods are not the rider's to see. */
    public static boolean isRestrictedAccount() {
        PersonaInfo current = getCurrentPersona();
        return current != null && current.getPersonaType() == PersonaType.CORPORATE_BUSINESS;
    }

    /** The organisation chooses the default payment method of a corporate profile. */
    public static boolean isDefaultSelectionLocked() {
        return isRestrictedAccount();
    }

    public static boolean isProfileRemovalAllowed() {
        return Boolean.TRUE.equals(ObjectUtils.resolveOrNull(() -> getAccount().getPersonas().isRemovalAllowed()));
    }

    public static boolean isEmailReadOnly() {
        List<DisabledAccountFields> fields = ObjectUtils.resolveOrNull(() -> getAccount().getRiderAccount().getRiderProfile().getDisabledAccountFields());
        if (fields != null) {
            for (DisabledAccountFields field : fields) {
                if ("email".equals(field.getKey())) return true;
            }
        }
        return false;
    }

    /** Without payments in the app, a profile needs no payment method. */
    public static boolean shouldSkipPaymentCheck() {
        return !AppThemeManager.Payments.isEnabled();
    }

    /** A new profile's method is only picked on the screen; every other default change is saved, so the rider confirms it. */
    public static boolean shouldConfirmDefaultChange(ProfilesFlow flow) {
        return !isNewProfileFlow(flow);
    }

    public static boolean isEditProfileFlow(ProfilesFlow flow) {
        return flow == ProfilesFlow.EDIT_PERSONAL_PROFILE || flow == ProfilesFlow.EDIT_BUSINESS_PROFILE;
    }

    public static boolean isNewProfileFlow(ProfilesFlow flow) {
        return flow == ProfilesFlow.NEW_SELF_BUSINESS_PROFILE || flow == ProfilesFlow.NEW_CORPORATE_BUSINESS_PROFILE;
    }

    /** The id of the profile's default payment method; -1 for none. */
    public static long getDefaultPaymentMethodId(Long personaId) {
        Long id = ObjectUtils.resolveOrNull(() -> getPersonaById(personaId).getDefaultPaymentMethodId());
        return id == null ? -1 : id;
    }

    public static PaymentMethodDetails getPaymentMethodDetails(Long paymentMethodId) {
        List<PaymentMethodDetails> methods = ObjectUtils.resolveOrNull(() -> getAccount().getRiderAccount().getPaymentMethodDetails());
        if (methods != null) {
            for (PaymentMethodDetails method : methods) {
                if (method.getId().equals(paymentMethodId)) return method;
            }
        }
        return null;
    }

    /** The account's method marked default (the current profile's default). */
    public static PaymentMethodDetails getPaymentMethodDetails(RiderAccount account) {
        if (account.getPaymentMethodDetails() != null) {
            for (PaymentMethodDetails method : account.getPaymentMethodDetails()) {
                if (method.isDefault()) return method;
            }
        }
        return null;
    }

    public static PaymentMethodDetails getDefaultPaymentMethod() {
        return ViaRiderApplication.getInstance().getPaymentStateRepository().getDefaultPaymentMethod();
    }

    /** The method's own name, else its card's last digits, else its kind. */
    public static String getPaymentMethodDisplayName(PaymentMethodDetails method) {
        if (method.getName() != null) return method.getName();
        String lastFour = ObjectUtils.resolveOrNull(() -> method.getViewableCardDetails().getLastFourDigits());
        Context context = ViaRiderApplication.getInstance();
        return lastFour != null ? context.getString(R.string.payment_method_card_name, lastFour)
                : method.getPaymentMethod().getServerName().replace('_', ' ');
    }

    public static int getPaymentMethodIconRes(PaymentMethodDetails method, boolean dark, boolean small) {
        if (method == null) return R.drawable.ic_card_none;
        return method.getPaymentMethod() == PaymentMethodType.CASH ? R.drawable.ic_card_cash_dark : R.drawable.ic_card;
    }

    /** One item per profile; the business ones, then one per business profile the rider may create, only when asked for. */
    public static ArrayList<ProfileItem> getProfileItems(boolean withBusiness) {
        ArrayList<ProfileItem> items = new ArrayList<>();
        for (PersonaInfo persona : getPersonas()) {
            if (withBusiness || persona.getPersonaType() == PersonaType.PERSONAL) {
                items.add(new ProfileItem(persona, getPaymentMethodDetails(persona.getDefaultPaymentMethodId())));
            }
        }
        List<PersonaInfo> newPersonas = ObjectUtils.resolveOrNull(() -> getAccount().getPersonas().getNewPersonas());
        if (withBusiness && newPersonas != null) {
            for (PersonaInfo persona : newPersonas) items.add(new ProfileItem(persona, null));
        }
        return items;
    }

    /**
     * Opens the profile's page: the personal profile's payment methods, or a business profile with its email and methods;
     * a profile not created yet (no id) opens the choice of its payment method, in the new business profile flow of its type.
     * The screens are named by class name: they belong to the account screens this class must not depend on.
     */
    public static void openProfile(BaseActivity2 activity, ProfileItem item, boolean fromAccount) {
        PersonaInfo persona = item.getPersonaInfo();
        boolean personal = persona.getPersonaType() == PersonaType.PERSONAL;
        boolean created = persona.getPersonaId() != null;
        ProfilesFlow flow = !created ? (persona.getPersonaType() == PersonaType.CORPORATE_BUSINESS ? ProfilesFlow.NEW_CORPORATE_BUSINESS_PROFILE
                : ProfilesFlow.NEW_SELF_BUSINESS_PROFILE) : personal ? ProfilesFlow.EDIT_PERSONAL_PROFILE : ProfilesFlow.EDIT_BUSINESS_PROFILE;
        Intent intent = new Intent().setClassName(activity, personal || !created ? "via.rider.activities.ChangePaymentMethodActivity"
                : "via.rider.activities.EditProfileActivity")
                .putExtra(PROFILE_FLOW_TYPE_EXTRA, flow.ordinal())
                .putExtra(FROM_SCREEN_EXTRA, fromAccount ? AccessFromScreenEnum.Account : AccessFromScreenEnum.Billing);
        if (created) {
            intent.putExtra(PERSONA_INFO_EXTRA, persona);
        } else {
            intent.putExtra(PROFILE_EMAIL_EXTRA, persona.getEmail());
        }
        activity.launchActivityForResult(intent, 23);
    }

    /** Opens the rider's payment methods (the billing screen); the caller's progress view is hidden. */
    public static void openPaymentMethods(BaseActivity2 activity, AccessFromScreenEnum accessFromScreen, boolean clearTop, View progressView) {
        Intent intent = new Intent().setClassName(activity, "via.rider.activities.EditCreditCardActivity")
                .putExtra(FROM_SCREEN_EXTRA, accessFromScreen);
        if (clearTop) intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (progressView != null) progressView.setVisibility(View.GONE);
        activity.launchActivityForResult(intent, 14);
    }

    /** Fills the profile chip (and the payment chip when shown); false when there are no profiles to show. */
    public static boolean setupProfilePaymentView(Context context, ProfilePaymentView view, boolean showProgress, boolean switchEnabled,
                                                  boolean showEmail, boolean paymentVisible) {
        PersonaInfo current = getCurrentPersona();
        if (current == null || !isProfilesEnabled()) return false;
        if (showProgress) view.showProgress(); else view.hideProgress();
        view.setProfile(context.getString(current.getPersonaType().getTextId()), showEmail ? current.getEmail() : null,
                current.getPersonaType().getPrimaryStatesIconId(), switchEnabled && getProfilesCount() > 1);
        view.setPaymentVisible(paymentVisible);
        PaymentMethodDetails method = getPaymentMethodDetails(current.getDefaultPaymentMethodId());
        if (method != null) {
            view.setCreditCardName(getPaymentMethodDisplayName(method));
            view.updateCreditCardStyle(true, false);
        }
        return true;
    }

    /** Bold, as profile names are shown. */
    public static void styleProfileName(TextView nameView) {
        nameView.setTypeface(nameView.getTypeface(), Typeface.BOLD);
    }

    /** Stores the profiles after the switch, and the payment methods marked by the new profile's default. */
    public static void applyChosenPersona(ChoosePersonaResponse response) {
        GetAccountResponse account = getAccount();
        if (account == null) return;
        account.setPersonas(response.getPersonas());
        if (account.getRiderAccount() != null && response.getPaymentMethodDetails() != null) {
            account.getRiderAccount().setPaymentMethodDetails(response.getPaymentMethodDetails());
        }
        ViaRiderApplication.getInstance().getAccountRepository().setAccountResponse(account);
        ViaRiderApplication.getInstance().getPaymentStateRepository().updateFromAccount(account);
    }

    public static void trackPersonaChange(PersonaInfo from, PersonaInfo to, AccessFromScreenEnum accessFromScreen, HeartBeatResponse heartBeat) {
        HashMap<String, String> attributes = new HashMap<>();
        attributes.put("from_profile", String.valueOf(ObjectUtils.resolveOrNull(() -> from.getPersonaType().name())));
        attributes.put("to_profile", String.valueOf(ObjectUtils.resolveOrNull(() -> to.getPersonaType().name())));
        attributes.put("access_from_screen", accessFromScreen.getValue());
        attributes.put("during_ride", heartBeat != null && heartBeat.getCurrentRideDetails() != null ? "Yes" : "No");
        AnalyticsLogger.logCustomProperty("switch_profile", MParticle.EventType.Other, attributes);
    }

    /** Shows the announcement; the action runs (if any) once the rider closes it. */
    public static void showAnnouncement(Activity activity, Announcement announcement, Runnable afterDismiss) {
        new AnnouncementDialog(activity, announcement, null, new DefaultAnnouncementDialog.AnnouncementListener() {
            @Override
            public void onConfirmed() {
                if (afterDismiss != null) afterDismiss.run();
            }

            @Override
            public void onCancelled() {
                onConfirmed();
            }
        }, null).show();
    }

    /** Saves the rider's profile (name, contact, mailing list choice). */
    public static void updateProfile(BaseActivity2 activity, RiderProfile profile, ProfileCallbacks.ProfileUpdateListener listener) {
        new UpdateProfileRequest(activity.getWhoAmI(), activity.getCityId(), profile, activity.getClientDetails(),
                listener::onProfileUpdated, listener::onError).send();
    }
}
