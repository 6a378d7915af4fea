/*
 * Fixed analytics values: each singleton object holds the text that logs record for it.
 */
package via.rider.tracking.events.credit

sealed class CreditOptionAction(val value: String) {
    object Confirm : CreditOptionAction("confirm")
    object Cancel : CreditOptionAction("cancel")
}

sealed class RideCreditEntryPoint(val value: String) {
    object Announcement : RideCreditEntryPoint("announcement")
}
