/*
 * Describes one support action as three nested levels: an id and an info part, the info's title
 * and parameters, then the parameters' screen title and big icon. Each level is reached only
 * through getters, so a null at any level must be checked before going deeper.
 */
package via.rider.frontend.entity.support;

import java.io.Serializable;

import via.rider.frontend.entity.support.enums.icons.SupportActionBigIcon;

/** One thing the rider can ask support to do (about a ride, or in general). */
public class SupportAction implements Serializable {
    private String actionId;
    private ActionInfo actionInfo;

    public String getActionId() {
        return actionId;
    }

    public ActionInfo getActionInfo() {
        return actionInfo;
    }

    /**
     * The nested classes also implement Serializable, which Java requires for every non-transient
     * field of a serializable SupportAction.
     */
    public static class ActionInfo implements Serializable {
        private String title;
        private ActionParameters actionParameters;

        public String getTitle() {
            return title;
        }

        public ActionParameters getActionParameters() {
            return actionParameters;
        }
    }

    public static class ActionParameters implements Serializable {
        private String actionViewTitle;
        private SupportActionBigIcon supportActionBigIcon;

        public String getActionViewTitle() {
            return actionViewTitle;
        }

        public SupportActionBigIcon getSupportActionBigIcon() {
            return supportActionBigIcon;
        }
    }
}
