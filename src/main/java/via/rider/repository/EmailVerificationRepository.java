package via.rider.repository;

import android.content.Context;
import android.content.SharedPreferences;

/** Whether the verification email was sent again since the rider last saw the account's email state. */
public class EmailVerificationRepository {
    private final SharedPreferences preferences;

    public EmailVerificationRepository(Context context) {
        preferences = context.getSharedPreferences("email_verification", Context.MODE_PRIVATE);
    }

    public boolean isEmailResent() {
        return preferences.getBoolean("resent", false);
    }

    public void setEmailResent(boolean resent) {
        preferences.edit().putBoolean("resent", resent).apply();
    }
}
