/*
 * Builds a prescheduled-ride impression event that records the response's confirmation type. The
 * public constructor fixes the event name, and the protected one lets a subclass log the same
 * property under its own name.
 */
package via.rider.analytics.logs.preschedule;

import via.rider.frontend.response.PrescheduledRecurringRideResponse;
import via.rider.tracking.AnalyticsLog;

public class PrescheduleRideConfirmationImpressionAnalyticsLog extends AnalyticsLog {
    public PrescheduleRideConfirmationImpressionAnalyticsLog(PrescheduledRecurringRideResponse response) {
        this("prescheduled_ride_confirmation_impression", response);
    }

    protected PrescheduleRideConfirmationImpressionAnalyticsLog(String name, PrescheduledRecurringRideResponse response) {
        super(name);
        put("confirmation_type", response.getConfirmationType());
    }
}
