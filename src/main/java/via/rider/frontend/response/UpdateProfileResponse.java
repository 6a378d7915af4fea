package via.rider.frontend.response;

import via.rider.frontend.entity.rider.RiderProfile;
import via.rider.infra.entity.announcement.Announcement;

/** The rider's profile as saved, with a message (or an announcement) for the rider. */
public class UpdateProfileResponse {
    private RiderProfile riderProfile;
    private String message;
    private Announcement announcement;

    public RiderProfile getRiderProfile() {
        return riderProfile;
    }

    public String getMessage() {
        return message;
    }

    public Announcement getAnnouncement() {
        return announcement;
    }
}
