package via.rider.repository;

import android.content.Context;
import android.content.SharedPreferences;

/** App-wide actions in progress, such as logging out. */
public class MainActionsRepository {
    private final SharedPreferences preferences;

    private MainActionsRepository(Context context) {
        preferences = context.getSharedPreferences("main_actions", Context.MODE_PRIVATE);
    }

    public static MainActionsRepository getInstance(Context context) {
        return new MainActionsRepository(context);
    }

    /** The rider logged out on the profile screen, and the screen beneath has not ended the session yet. */
    public boolean isInLogOutFlow() {
        return preferences.getBoolean("in_logout_flow", false);
    }

    public void setInLogOutFlow(boolean inLogOutFlow) {
        preferences.edit().putBoolean("in_logout_flow", inLogOutFlow).apply();
    }
}
