package via.rider.activities.nextrides;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModel;

import com.mparticle.MParticle;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import via.rider.frontend.entity.ride.recurring.DisplayStatusInfo;
import via.rider.frontend.entity.ride.recurring.PrescheduledRecurringSeriesRide;
import via.rider.frontend.entity.ride.recurring.PrescheduledRecurringSeriesRideDetails;
import via.rider.infra.analytics.AnalyticsLogger;
import via.rider.repository.RiderConfigurationRepository;

/**
 * The upcoming-rides screen's state: where it was opened from (logged with the first rides shown) and
 * the ride statuses of the last answer, which give each ride's status colour.
 */
public class MyNextJourneysViewModel extends ViewModel {
    private String origin;
    private List<DisplayStatusInfo> displayStatuses;
    private boolean impressionLogged;

    public void setOrigin(String origin) {
        this.origin = origin;
    }

    /** The rides shown (null when they failed to load); the first list shown is logged once. */
    public void setRides(@Nullable List<PrescheduledRecurringSeriesRide> rides) {
        if (rides != null && !impressionLogged) {
            impressionLogged = true;
            Map<String, String> attributes = new HashMap<>();
            attributes.put("origin", origin);
            attributes.put("rides", String.valueOf(rides.size()));
            AnalyticsLogger.logCustomProperty("my_next_journeys_impression", MParticle.EventType.Navigation, attributes);
        }
    }

    public void setDisplayStatuses(List<DisplayStatusInfo> displayStatuses) {
        this.displayStatuses = displayStatuses;
    }

    /** The colour of the ride's status (from the answer, else the configuration); null when it has none. */
    @Nullable
    public Integer getStatusColor(@Nullable PrescheduledRecurringSeriesRideDetails details, Context context) {
        String type = details == null ? null : details.getDisplayStatus();
        if (type == null) return null;
        String color = null;
        if (displayStatuses != null) {
            for (DisplayStatusInfo status : displayStatuses) {
                if (type.equals(status.getType())) color = status.getColor();
            }
        }
        HashMap<String, DisplayStatusInfo> configured = RiderConfigurationRepository.getInstance(context).getDisplayStatusMap();
        if (TextUtils.isEmpty(color) && configured != null) {
            for (DisplayStatusInfo status : configured.values()) {
                if (type.equals(status.getType())) color = status.getColor();
            }
        }
        try {
            return TextUtils.isEmpty(color) ? null : Color.parseColor(color);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
