/*
 * Logs the same confirmation-type property as its parent, but under the event name
 * prescheduled_ride_repeat_impression.
 */
package via.rider.analytics.logs.preschedule;

import via.rider.frontend.response.PrescheduledRecurringRideResponse;

public class PrescheduleRideRepeatImpressionAnalyticsLog extends PrescheduleRideConfirmationImpressionAnalyticsLog {
    public PrescheduleRideRepeatImpressionAnalyticsLog(PrescheduledRecurringRideResponse response) {
        super("prescheduled_ride_repeat_impression", response);
    }
}
