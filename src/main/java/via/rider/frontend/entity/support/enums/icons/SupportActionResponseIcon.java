/*
 * Maps each response state to a drawable resource id, which is fixed when the constant is created
 * and read back through getIconResId.
 */
package via.rider.frontend.entity.support.enums.icons;

import bubble.dan.R;

/** The mark shown once a support action ran. */
public enum SupportActionResponseIcon {
    SUCCESS(R.drawable.ic_support_response_success),
    REVIEWING(R.drawable.ic_support_response_reviewing);

    private final int iconResId;

    SupportActionResponseIcon(int iconResId) {
        this.iconResId = iconResId;
    }

    public int getIconResId() {
        return iconResId;
    }
}
