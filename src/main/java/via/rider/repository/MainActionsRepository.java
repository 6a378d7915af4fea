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

    public void setInLogOutFlow(boolean inLogOutFlow) {
        preferences.edit().putBoolean("in_logout_flow", inLogOutFlow).apply();
    }
}
