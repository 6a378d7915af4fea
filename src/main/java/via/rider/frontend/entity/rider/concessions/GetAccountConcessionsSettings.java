package via.rider.frontend.entity.rider.concessions;

import java.io.Serializable;

/** Whether the account menu offers the special-settings (concessions) page, its menu title and page title. */
public class GetAccountConcessionsSettings implements Serializable {
    private boolean shouldShow;
    private String menuTitle;
    public ActivityTitles concessionActivityTitles;

    public boolean isShouldShow() {
        return shouldShow;
    }

    public String getMenuTitle() {
        return menuTitle;
    }

    public static class ActivityTitles implements Serializable {
        public String pageTitle;
    }
}
