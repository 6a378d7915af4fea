package via.rider.repository;

import android.content.Context;
import android.content.SharedPreferences;

/** The ride credit balance last seen, and whether the rider was told it reached zero. */
public class RideCounterRepository {
    private final SharedPreferences preferences;

    public RideCounterRepository(Context context) {
        preferences = context.getSharedPreferences("ride_counter", Context.MODE_PRIVATE);
    }

    public void setLastBalanceValue(Double balance) {
        preferences.edit().putFloat("last_balance", balance == null ? 0f : balance.floatValue()).apply();
    }

    public void setBalanceGoesToZeroShown(boolean shown) {
        preferences.edit().putBoolean("zero_balance_shown", shown).apply();
    }
}
