package via.rider.frontend.entity.ride.recurring;

import java.io.Serializable;

/** A repeat option the service offers; a custom-daily one lets the rider pick the weekdays. */
public class RecurringOption implements Serializable {
    private RecurringType type;
    private String title;
    private Boolean customDailyType;

    public RecurringOption() {
    }

    public RecurringOption(RecurringType type, String title, Boolean customDailyType) {
        this.type = type;
        this.title = title;
        this.customDailyType = customDailyType;
    }

    public RecurringType getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public boolean isCustomDailyType() {
        return Boolean.TRUE.equals(customDailyType);
    }
}
