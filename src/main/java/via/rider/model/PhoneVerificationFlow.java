package via.rider.model;

/** Why a phone is being verified: a new account, a changed phone number, or a login by phone. */
public enum PhoneVerificationFlow {
    CREATE_PROFILE, EDIT_PROFILE, PHONE_NUMBER_SCREEN
}
