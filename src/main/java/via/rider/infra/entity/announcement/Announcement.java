package via.rider.infra.entity.announcement;

import java.io.Serializable;
import java.util.List;

/**
 * A message from the backend for the rider, shown as a dialog with buttons that carry actions.
 */
public class Announcement implements Serializable {
    private String announcementId;
    private String title;
    private String subtitle;
    private String body;
    private List<AnnouncementButton> buttons;

    public String getAnnouncementId() {
        return announcementId;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getBody() {
        return body;
    }

    public List<AnnouncementButton> getButtons() {
        return buttons;
    }
}
