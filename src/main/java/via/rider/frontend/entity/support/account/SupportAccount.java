/*
 * Holds a title and the configured contact options, plus a validOptions list and a type that
 * outside code sets; options is never changed here, so any filtered result lives only in
 * validOptions.
 */
package via.rider.frontend.entity.support.account;

import java.util.List;

/** The configured ways to call or to mail support; the screen keeps the valid ones. */
public class SupportAccount {
    private String title;
    private List<ContactSupportOption> options;
    /**
     * The getter for this flag is named getShowDefault rather than isShowDefault, and the flag
     * reads false unless it was set.
     */
    private boolean showDefault;
    private List<ContactSupportOption> validOptions;
    private ContactSupportType type;

    public String getTitle() {
        return title;
    }

    public List<ContactSupportOption> getOptions() {
        return options;
    }

    public boolean getShowDefault() {
        return showDefault;
    }

    public List<ContactSupportOption> getValidOptions() {
        return validOptions;
    }

    public void setValidOptions(List<ContactSupportOption> validOptions) {
        this.validOptions = validOptions;
    }

    public ContactSupportType getType() {
        return type;
    }

    public void setType(ContactSupportType type) {
        this.type = type;
    }
}
