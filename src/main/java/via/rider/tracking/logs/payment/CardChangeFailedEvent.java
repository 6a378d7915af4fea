package via.rider.tracking.logs.payment;

import via.rider.frontend.entity.person.PersonaInfo;
import via.rider.tracking.AnalyticsLog;

/** A change of a profile's default card: the card, its status, the profile and the default before and after. */
public class CardChangeFailedEvent extends AnalyticsLog {
    public CardChangeFailedEvent(String lastFourDigits, boolean isCommuterBenefit, String cardName, String status, PersonaInfo persona,
                                 long previousCardId, long newCardId) {
        super("change_default_card");
        put("last_four_digits", lastFourDigits);
        put("commuter_benefit", isCommuterBenefit);
        put("card_name", cardName);
        put("status", status);
        put("profile_type", persona == null ? null : persona.getPersonaType());
        put("previous_card_id", previousCardId);
        put("new_card_id", newCardId);
    }
}
