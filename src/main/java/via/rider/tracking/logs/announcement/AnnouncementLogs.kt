/*
 * Each sealed class offers a fixed set of singleton objects whose value is the text the two
 * announcement logs record. Both logs write proposal, screen, category and source; the click log
 * also writes the button and the user's choice. Parameters keep the order they are put in, since
 * AnalyticsLog stores them in a LinkedHashMap.
 */
package via.rider.tracking.logs.announcement

import via.rider.analytics.enums.AccessFromScreenEnum
import via.rider.tracking.AnalyticsLog

sealed class ScreenId(val value: String) {
    object Proposal : ScreenId("proposal")
    object ProposalTerms : ScreenId("proposal_terms")
}

sealed class AnnouncementCategory(val value: String) {
    object SkipBilling : AnnouncementCategory("skip_billing")
    object Subscription : AnnouncementCategory("subscription")
    object TermsAndConditions : AnnouncementCategory("terms_and_conditions")
}

sealed class ButtonType(val value: String) {
    object Accept : ButtonType("accept")
    object Dismiss : ButtonType("dismiss")
}

sealed class UserChoice(val value: String) {
    object Accepted : UserChoice("accepted")
    object Declined : UserChoice("declined")
}

class AnnouncementShownLog(
    proposalId: String, screenId: ScreenId, category: AnnouncementCategory, source: AccessFromScreenEnum
) : AnalyticsLog("announcement_shown") {
    init {
        put("proposal_id", proposalId)
        put("screen_id", screenId.value)
        put("category", category.value)
        put("source", source.value)
    }
}

/**
 * Button type and user choice are passed separately, so any pairing, such as Dismiss with
 * Accepted, is recorded as given.
 */
class AnnouncementClickLog(
    proposalId: String, screenId: ScreenId, category: AnnouncementCategory, buttonType: ButtonType,
    userChoice: UserChoice, source: AccessFromScreenEnum
) : AnalyticsLog("announcement_click") {
    init {
        put("proposal_id", proposalId)
        put("screen_id", screenId.value)
        put("category", category.value)
        put("button_type", buttonType.value)
        put("user_choice", userChoice.value)
        put("source", source.value)
    }
}
