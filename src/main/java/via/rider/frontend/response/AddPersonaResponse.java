package via.rider.frontend.response;

import via.rider.infra.entity.announcement.Announcement;

/** The new profile's id, the rider's profiles, and an announcement about the new profile. */
public class AddPersonaResponse extends PersonasResponse {
    private Long newPersonaId;
    private Announcement announcement;

    public Long getNewPersonaId() {
        return newPersonaId;
    }

    public Announcement getAnnouncement() {
        return announcement;
    }
}
