package via.rider.repository;

import android.content.Context;

import java.util.Map;

/** The rider's A/B test flags, as the last rider configuration gave them; a flag never set is off. */
public class ABTestingRepository {
    private final Context context;

    public ABTestingRepository(Context context) {
        this.context = context;
    }

    public boolean isABBooleanEnabled(String name) {
        Map<String, Boolean> flags = RiderConfigurationRepository.getInstance(context).getRiderConfiguration().getAbTests();
        return flags != null && Boolean.TRUE.equals(flags.get(name));
    }
}
