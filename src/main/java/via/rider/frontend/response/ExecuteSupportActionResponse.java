/*
 * Read-only reply after a support action runs. The title, body and icon make up the dialog, the
 * buttons give its choices, and confirmationText is held apart from the body.
 */
package via.rider.frontend.response;

import java.util.List;

import via.rider.frontend.entity.support.SupportButton;
import via.rider.frontend.entity.support.enums.icons.SupportActionResponseIcon;

/** The outcome of a server support action, shown as a dialog and a confirmation. */
public class ExecuteSupportActionResponse {
    private String title;
    private String body;
    private String confirmationText;
    /**
     * May be null or empty; the getter returns the list itself, not a copy.
     */
    private List<SupportButton> buttons;
    private SupportActionResponseIcon supportActionResponseIcon;

    public String getTitle() {
        return title;
    }

    public String getBody() {
        return body;
    }

    public String getConfirmationText() {
        return confirmationText;
    }

    public List<SupportButton> getButtons() {
        return buttons;
    }

    public SupportActionResponseIcon getSupportActionResponseIcon() {
        return supportActionResponseIcon;
    }
}
