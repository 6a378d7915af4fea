package via.rider.util;

import android.content.Context;

import com.mparticle.MParticle;

import java.util.HashMap;
import java.util.Map;

import via.rider.infra.analytics.AnalyticsLogger;
import via.rider.model.MParticleLoginType;

public final class MParticleUtils {
    private MParticleUtils() {
    }

    /** Records a sign-in or sign-up of the rider; the email stays out of the record. */
    public static void logLogin(Context context, MParticleLoginType type, String email, String customerId, String source) {
        Map<String, String> attributes = new HashMap<>();
        attributes.put("customer_id", customerId);
        attributes.put("source", source);
        AnalyticsLogger.logCustomProperty(type.getValue(), MParticle.EventType.Transaction, attributes);
    }
}
