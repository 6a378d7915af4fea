package via.rider.repository;

import android.content.Context;

/** The rider's A/B test flags, kept in SharedPreferences by name; a flag never set is off. */
public class ABTestingRepository {
    private final Context context;

    public ABTestingRepository(Context context) {
        this.context = context;
    }

    public boolean isABBooleanEnabled(String name) {
        return context.getSharedPreferences("ab_testing", Context.MODE_PRIVATE).getBoolean(name, false);
    }
}
