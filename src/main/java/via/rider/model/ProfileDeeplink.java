/*
 * Carries sign-up details (name, phone, email, password, promo code and country code) in one
 * string array that goes through a Parcel in a single write and read. hasProfileDetails tells
 * whether any personal detail arrived, as opposed to only a password, promo code or country code.
 */
package via.rider.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/** Sign-up details handed to the sign-up form (from a link, or from an outside login). */
public class ProfileDeeplink implements Parcelable {
    /**
     * Fixed order: 0 first name, 1 last name, 2 phone, 3 email, 4 password, 5 promo code, 6
     * country code.
     */
    private final String[] values;

    public ProfileDeeplink(String firstName, String lastName, String phoneNumber, String email, String password, String promoCode, String countryCode) {
        values = new String[]{firstName, lastName, phoneNumber, email, password, promoCode, countryCode};
    }

    /** Any of name, phone or email is given. */
    public boolean hasProfileDetails() {
        // Only indices 0 to 3 count, and TextUtils.isEmpty treats null and "" alike. For example,
        // a link that carries only a promo code returns false.
        for (int i = 0; i < 4; i++) {
            if (!TextUtils.isEmpty(values[i])) return true;
        }
        return false;
    }

    public String getFirstName() {
        return values[0];
    }

    public String getLastName() {
        return values[1];
    }

    public String getPhoneNumber() {
        return values[2];
    }

    public String getEmail() {
        return values[3];
    }

    public String getPassword() {
        return values[4];
    }

    public String getPromoCode() {
        return values[5];
    }

    public String getCountryCode() {
        return values[6];
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // One array carries every field, so adding a field only means extending the array and the
        // reading side.
        dest.writeStringArray(values);
    }

    public static final Creator<ProfileDeeplink> CREATOR = new Creator<ProfileDeeplink>() {
        @Override
        public ProfileDeeplink createFromParcel(Parcel in) {
            String[] v = in.createStringArray();
            // Expects exactly the seven entries in constructor order; a shorter array would fail
            // on the index.
            return new ProfileDeeplink(v[0], v[1], v[2], v[3], v[4], v[5], v[6]);
        }

        @Override
        public ProfileDeeplink[] newArray(int size) {
            return new ProfileDeeplink[size];
        }
    };
}
