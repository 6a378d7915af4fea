/*
 * Carries the sign-up form's values, plus the card page texts, a key and the billing type, to
 * later screens through a Parcel. The eight strings sit in one array in a fixed order, and the
 * parcel writes and reads them in that same order, followed by the billing type. Getters exist for
 * the first five entries only.
 */
package via.rider.model;

import android.os.Parcel;
import android.os.Parcelable;

import via.rider.frontend.entity.payment.BillingType;

/** The sign-up form's values and the payment texts for the screens after it. */
public class AccountInfoParcel implements Parcelable {
    /**
     * Fixed order: 0 first name, 1 last name, 2 email, 3 phone, 4 password, 5 text above the card,
     * 6 text below it, 7 Braintree public key.
     */
    private final String[] values;
    private final BillingType billingType;

    public AccountInfoParcel(String firstName, String lastName, String email, String cellPhone, String password, String aboveCreditCardText,
                             String belowCreditCardText, String braintreePublicKey, BillingType billingType) {
        values = new String[]{firstName, lastName, email, cellPhone, password, aboveCreditCardText, belowCreditCardText, braintreePublicKey};
        this.billingType = billingType;
    }

    public String getFirstName() {
        return values[0];
    }

    public String getLastName() {
        return values[1];
    }

    public String getEmail() {
        return values[2];
    }

    public String getCellPhone() {
        return values[3];
    }

    public String getPassword() {
        return values[4];
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The array comes first and the billing type second; createFromParcel must read them in
        // this order.
        dest.writeStringArray(values);
        dest.writeSerializable(billingType);
    }

    public static final Creator<AccountInfoParcel> CREATOR = new Creator<AccountInfoParcel>() {
        @Override
        public AccountInfoParcel createFromParcel(Parcel in) {
            String[] v = in.createStringArray();
            // The array read back must hold at least eight entries, in the same order as the
            // constructor takes them.
            return new AccountInfoParcel(v[0], v[1], v[2], v[3], v[4], v[5], v[6], v[7], (BillingType) in.readSerializable());
        }

        @Override
        public AccountInfoParcel[] newArray(int size) {
            return new AccountInfoParcel[size];
        }
    };
}
