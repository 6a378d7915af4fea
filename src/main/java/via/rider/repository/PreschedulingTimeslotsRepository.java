package via.rider.repository;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import via.rider.frontend.response.PrescheduledTimeslotsResponse;

/**
 * The timeslots loaded for the ride being booked, one response per timeslot method ("departure",
 * "arrival"; null when the service has one kind only), and the method the rider picked.
 */
public class PreschedulingTimeslotsRepository {
    private static final List<String> FIXED_ORDER = Arrays.asList("departure", "arrival", "");
    private static final PreschedulingTimeslotsRepository instance = new PreschedulingTimeslotsRepository();
    private final HashMap<String, PrescheduledTimeslotsResponse> responses = new HashMap<>();
    private String selectedTimeslotMethod;

    public static PreschedulingTimeslotsRepository getInstance() {
        return instance;
    }

    public HashMap<String, PrescheduledTimeslotsResponse> getResponses() {
        return responses;
    }

    /** The response of a method; "" stands for the response without a method. */
    public PrescheduledTimeslotsResponse getTimeslotsFor(String method) {
        PrescheduledTimeslotsResponse response = responses.get(method);
        return response == null && "".equals(method) ? responses.get(null) : response;
    }

    /** The methods in the order the tabs show them. */
    public List<String> getSupportedTimeSlotsFixedOrder() {
        return FIXED_ORDER;
    }

    /** The methods that have timeslots, in the tabs' order. */
    public List<String> getSupportedTimeslotMethods() {
        List<String> methods = new ArrayList<>();
        for (String method : FIXED_ORDER) {
            PrescheduledTimeslotsResponse response = getTimeslotsFor(method);
            if (response != null && response.getTimeslotOpeningTs() != null && !response.getTimeslotOpeningTs().isEmpty()) {
                methods.add(method);
            }
        }
        return methods;
    }

    public String getSelectedTimeslotMethod() {
        return selectedTimeslotMethod;
    }

    public void setSelectedTimeslotMethod(String selectedTimeslotMethod) {
        this.selectedTimeslotMethod = selectedTimeslotMethod;
    }

    /** Whether a ride can be booked for now as well (the booking screens then offer "now" beside the timeslots). */
    public boolean containsTodayNowBookingType() {
        return hasBookingType("now");
    }

    public boolean containsBothImmediateAndScheduleBookingTypes() {
        return hasBookingType("now") && hasBookingType("schedule");
    }

    private boolean hasBookingType(String type) {
        for (PrescheduledTimeslotsResponse response : responses.values()) {
            if (response.getBookingTypes() != null && response.getBookingTypes().contains(type)) return true;
        }
        return false;
    }
}
