package via.rider.repository;

import android.content.Context;
import android.content.SharedPreferences;

/** The email of the last login on this device (to prefill the login form), and whether it came from an outside login. */
public class LoginEmailRepository {
    private final SharedPreferences preferences;

    public LoginEmailRepository(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences("login_email", Context.MODE_PRIVATE);
    }

    public void save(String email) {
        preferences.edit().putString("email", email).apply();
    }

    public String getLastLoginEmail() {
        return preferences.getString("email", "");
    }

    public void setIsIdmLogin(boolean isIdmLogin) {
        preferences.edit().putBoolean("idm_login", isIdmLogin).apply();
    }

    public boolean isIdmLogin() {
        return preferences.getBoolean("idm_login", false);
    }
}
