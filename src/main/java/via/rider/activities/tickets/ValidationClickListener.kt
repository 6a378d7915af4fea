package via.rider.activities.tickets

import android.content.DialogInterface

/**
 * Confirms the end of the ticket validation to the page shown in [WebTicketsActivity].
 *
 * @param activity current instance of the [WebTicketsActivity]
 * @param validationStatus status reported by the page
 */
internal class ValidationClickListener(private val activity: WebTicketsActivity,
                                         private val validationStatus:String) : DialogInterface.OnClickListener{
    /**
     * Runs on the dialog's only button and echoes the reported validation status back to the page
     * unchanged.
     */
    override fun onClick(dialog: DialogInterface?, which: Int) {
        activity.sendTicketValidationConfirmed(validationStatus)
    }

}
