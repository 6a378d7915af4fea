package via.rider.managers;

import android.content.Context;
import android.content.SharedPreferences;

import via.rider.ViaRiderApplication;
import via.rider.frontend.entity.auth.WhoAmI;
import via.rider.infra.utils.Optional;
import via.rider.repository.CredentialsRepository;

/**
 * The rider's session: the credentials, kept in SharedPreferences so that they survive a restart.
 */
public class SessionManager implements CredentialsRepository {
    private static final String PREFS = "session";
    private static final String KEY_ID = "rider_id";
    private static final String KEY_TOKEN = "auth_token";
    private static final SessionManager instance = new SessionManager();

    public static SessionManager getInstance() {
        return instance;
    }

    private SharedPreferences preferences() {
        return ViaRiderApplication.getInstance().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    @Override
    public Optional<WhoAmI> getCredentials() {
        SharedPreferences preferences = preferences();
        String token = preferences.getString(KEY_TOKEN, null);
        return token == null ? Optional.empty() : Optional.of(new WhoAmI(preferences.getLong(KEY_ID, 0), token));
    }

    @Override
    public void saveCredentials(long id, String authToken) {
        preferences().edit().putLong(KEY_ID, id).putString(KEY_TOKEN, authToken).apply();
    }

    @Override
    public void drop() {
        preferences().edit().clear().apply();
    }
}
