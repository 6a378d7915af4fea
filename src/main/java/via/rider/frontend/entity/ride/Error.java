package via.rider.frontend.entity.ride;

import java.io.Serializable;

import via.rider.infra.entity.announcement.Announcement;

/** A failure the service reports inside a reply, with what to tell the rider. */
public class Error implements Serializable {
    private String message;
    private Announcement announcement;

    public String getMessage() {
        return message;
    }

    public Announcement getAnnouncement() {
        return announcement;
    }
}
