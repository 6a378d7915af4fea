package via.rider.frontend.entity.ride.recurring;

import java.io.Serializable;

/** One leg of a ride as previewed on the ride's row: its mode ("walk", "ride"...), its text, and whether it joins two trips. */
public class LegPreview implements Serializable {
    private String type;
    private String text;
    private boolean betweenTrips;

    public LegPreview() {
    }

    public LegPreview(String type, String text, boolean betweenTrips) {
        this.type = type;
        this.text = text;
        this.betweenTrips = betweenTrips;
    }

    public String getType() {
        return type;
    }

    public String getText() {
        return text;
    }

    public boolean isBetweenTrips() {
        return betweenTrips;
    }
}
