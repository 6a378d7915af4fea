package via.rider.infra.entity.announcement;

import java.io.Serializable;

public class AnnouncementButton implements Serializable {
    private String label;
    private AnnouncementButtonAction action;
    private ActionData actionData;

    public String getLabel() {
        return label;
    }

    public AnnouncementButtonAction getAction() {
        return action;
    }

    public ActionData getActionData() {
        return actionData;
    }

    /** What an action needs beyond its name, e.g. the page that OPEN_URL opens. */
    public static class ActionData implements Serializable {
        private String url;
        private Long prescheduledRideId;

        public String getUrl() {
            return url;
        }

        /** The ride booked for later that a cancel-ride button cancels. */
        public Long getPrescheduledRideId() {
            return prescheduledRideId;
        }
    }
}
