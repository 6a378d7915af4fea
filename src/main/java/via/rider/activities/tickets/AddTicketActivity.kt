/*
 * Reads a ticket code, checks that it is not blank and sends it with AddTicketRequest. On success
 * the trimmed code goes back as EXTRA_TICKET_CODE with RESULT_OK and the screen closes. On failure
 * the base class handles the API error and the screen stays open for another try.
 */
package via.rider.activities.tickets

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.widget.EditText
import bubble.dan.R
import via.rider.activities.BaseActivity
import via.rider.frontend.request.AddTicketRequest

/**
 * The rider enters the code of a ticket bought elsewhere; the screen adds it to the rider's tickets
 * and returns it as its result.
 */
class AddTicketActivity : BaseActivity() {

    companion object {
        const val EXTRA_SOURCE = "via.rider.activities.tickets.AddTicketActivity.EXTRA_SOURCE"
        const val EXTRA_TICKET_CODE = "via.rider.activities.tickets.AddTicketActivity.EXTRA_TICKET_CODE"

        fun createIntent(context: Context, source: String?): Intent =
                Intent(context, AddTicketActivity::class.java).putExtra(EXTRA_SOURCE, source)
    }

    override fun getLayoutResId(): Int = R.layout.activity_add_ticket

    override fun getToolbarId(): Int = R.id.toolbar

    override fun getNavigationIconRes(): Int = R.drawable.ic_back_arrow

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val code = findViewById<EditText>(R.id.etTicketCode)
        findViewById<android.view.View>(R.id.btnAddTicket).setOnClickListener {
            // A code of only spaces counts as missing and is flagged on the field without any
            // request.
            if (TextUtils.isEmpty(code.text.toString().trim())) {
                code.error = getString(R.string.activity_add_ticket_code_missing)
            } else {
                // The same trimmed text is both sent and returned, so an entry of " AB12 " is sent
                // and returned as "AB12".
                val ticketCode = code.text.toString().trim()
                AddTicketRequest(whoAmI, cityId, clientDetails, ticketCode, {
                    setResult(RESULT_OK, Intent().putExtra(EXTRA_TICKET_CODE, ticketCode))
                    finish()
                }, { error -> handleApiError(error, null) }).send()
            }
        }
    }
}
