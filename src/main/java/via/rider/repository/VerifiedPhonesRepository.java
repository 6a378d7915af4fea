/*
 * Keeps the verified numbers as one string set under the key "phones"; storing adds to that set
 * and isVerified checks membership by exact string.
 */
package via.rider.repository;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

/** The phone numbers (E.164) verified by code on this device, so sign-up does not ask again. */
public class VerifiedPhonesRepository {
    private final SharedPreferences preferences;

    public VerifiedPhonesRepository(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences("verified_phones", Context.MODE_PRIVATE);
    }

    public void storePhoneNumber(String e164) {
        // The set returned by getStringSet must not be changed in place, so a copy is edited and
        // written back; adding a number already present leaves the set unchanged.
        Set<String> phones = new HashSet<>(preferences.getStringSet("phones", new HashSet<>()));
        phones.add(e164);
        preferences.edit().putStringSet("phones", phones).apply();
    }

    public boolean isVerified(String e164) {
        return preferences.getStringSet("phones", new HashSet<>()).contains(e164);
    }
}
