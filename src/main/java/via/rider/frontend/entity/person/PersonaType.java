/*
 * Gives each profile kind a string resource for its name and a drawable for its icon.
 * SELF_BUSINESS and CORPORATE_BUSINESS share the same icon.
 */
package via.rider.frontend.entity.person;

import bubble.dan.R;

/** The kinds of profile a rider rides under: its name and icon. */
public enum PersonaType {
    PERSONAL(R.string.persona_personal, R.drawable.ic_persona_personal),
    SELF_BUSINESS(R.string.persona_business, R.drawable.ic_persona_business),
    CORPORATE_BUSINESS(R.string.persona_corporate, R.drawable.ic_persona_business);

    private final int textId;
    private final int iconId;

    PersonaType(int textId, int iconId) {
        this.textId = textId;
        this.iconId = iconId;
    }

    public int getTextId() {
        return textId;
    }

    /**
     * Returns the icon id passed as the constructor's second argument.
     */
    public int getPrimaryStatesIconId() {
        return iconId;
    }
}
