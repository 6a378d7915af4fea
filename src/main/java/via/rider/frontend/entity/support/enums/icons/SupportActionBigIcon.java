package via.rider.frontend.entity.support.enums.icons;

import bubble.dan.R;

/** The picture at the bottom of a support action's screen. */
public enum SupportActionBigIcon {
    ACCIDENT(R.drawable.ic_support_accident),
    LOST_ITEM(R.drawable.ic_support_lost_item),
    FARE(R.drawable.ic_support_fare),
    FEEDBACK(R.drawable.ic_support_feedback);

    private final int iconResId;

    SupportActionBigIcon(int iconResId) {
        this.iconResId = iconResId;
    }

    public int getIconResId() {
        return iconResId;
    }
}
