package via.rider.activities.tickets

import android.content.DialogInterface

/**
 * Confirms the removal of a ticket to the page shown in [WebTicketsActivity].
 *
 * @param activity current instance of the [WebTicketsActivity]
 * @param ticketId id of the ticket to remove
 */
internal class RemoveTicketClickListener(private val activity: WebTicketsActivity,
                                         private val ticketId:String?) : DialogInterface.OnClickListener{


    /**
     * Runs on the remove button and returns the ticket id captured when the dialog was built to
     * the page.
     */
    override fun onClick(dialog: DialogInterface?, which: Int) {
        activity.sendRemoveTicketConfirmed(ticketId)
    }

}
