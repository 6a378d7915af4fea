package via.rider.frontend.entity.intermodal;

import java.io.Serializable;

/** The connection a ride is part of (e.g. a train to catch after dropoff). */
public class InterModalData implements Serializable {
    private String title;

    public String getTitle() {
        return title;
    }
}
