package via.rider.infra.frontend.error;

import via.rider.infra.entity.announcement.Announcement;

/**
 * An error answer of the backend (or a failed request): the message, the server's error text for the
 * rider, and an optional announcement to show instead.
 */
public class APIError extends Exception {
    private String frontendError;
    private Announcement announcement;

    public APIError(String message) {
        super(message);
    }

    public String getFrontendError() {
        return frontendError;
    }

    public Announcement getAnnouncement() {
        return announcement;
    }
}
