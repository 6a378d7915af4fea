/*
 * Describes one support action before it runs. ExecuteAction pairs the action's kind with its
 * parameters, RideSummary describes the ride involved, and the four strings label the screen.
 * Every nested class is Serializable so the whole reply can be serialized together; adding a
 * nested class that isn't would break that.
 */
package via.rider.frontend.response;

import java.io.Serializable;

/** What a support action does (call, web page, email or a server action), its texts and its ride. */
public class GetSupportActionDetailsResponse implements Serializable {
    /**
     * Four kinds of action; each ExecuteAction carries exactly one of them.
     */
    public enum ActionDetailsType {
        ActionDetailsCall, ActionDetailsWeb, ActionDetailsEmail, ActionDetailsServer
    }

    private ExecuteAction executeAction;
    private RideSummary rideSummary;
    private String header;
    private String subHeader;
    private String actionButtonTitle;
    private String goToRideHistoryLinkText;

    public ExecuteAction getExecuteAction() {
        return executeAction;
    }

    public RideSummary getRideSummary() {
        return rideSummary;
    }

    public String getHeader() {
        return header;
    }

    public String getSubHeader() {
        return subHeader;
    }

    public String getActionButtonTitle() {
        return actionButtonTitle;
    }

    public String getGoToRideHistoryLinkText() {
        return goToRideHistoryLinkText;
    }

    public static class ExecuteAction implements Serializable {
        private ActionDetailsType actionDetailsType;
        private ExecuteActionParameters executeActionParameters;

        public ActionDetailsType getActionDetailsType() {
            return actionDetailsType;
        }

        public ExecuteActionParameters getExecuteActionParameters() {
            return executeActionParameters;
        }
    }

    /**
     * Holds the phone number, support email and URL an action may need; the getters return null
     * for any that are not set.
     */
    public static class ExecuteActionParameters implements Serializable {
        private String driverPhoneNumber;
        private String supportEmail;
        private String url;

        public String getDriverPhoneNumber() {
            return driverPhoneNumber;
        }

        public String getSupportEmail() {
            return supportEmail;
        }

        public String getUrl() {
            return url;
        }
    }

    public static class RideSummary implements Serializable {
        private Long rideId;
        /**
         * The amount arrives as a ready-made string, so no currency or number formatting happens
         * here.
         */
        private String amountChargedStr;
        private RideOccurrenceDescription rideOccurrenceDescription;
        private String origin;
        private String destination;

        public Long getRideId() {
            return rideId;
        }

        public String getAmountChargedStr() {
            return amountChargedStr;
        }

        public RideOccurrenceDescription getRideOccurrenceDescription() {
            return rideOccurrenceDescription;
        }

        public String getOrigin() {
            return origin;
        }

        public String getDestination() {
            return destination;
        }
    }

    /** When the ride was: a text, or else a timestamp (ms) to format. */
    public static class RideOccurrenceDescription implements Serializable {
        private String text;
        /**
         * This is a primitive long, so it reads 0 when absent; check text first, as the class
         * comment orders.
         */
        private long timestamp;

        public String getText() {
            return text;
        }

        public long getTimestamp() {
            return timestamp;
        }
    }
}
