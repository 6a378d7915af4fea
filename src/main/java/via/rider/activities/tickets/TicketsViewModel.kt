/*
 * Starts one ticket purchase per call and reports it through three LiveData objects made for that
 * call, each observed with the given owner. Progress starts as true, and whichever of the response
 * or the error arrives turns it false before setting its own value. The view model keeps no state
 * between calls, so each purchase reports only to its own observers.
 */
package via.rider.activities.tickets

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import via.rider.frontend.entity.auth.WhoAmI
import via.rider.frontend.entity.clientinfo.ClientInfo
import via.rider.frontend.entity.payment.PaymentMethod
import via.rider.frontend.request.PurchaseTicketsRequest
import via.rider.frontend.response.tickets.PurchaseTicketsResponse

/** Buys tickets from the backend; the observers get the progress, then the purchase or the error. */
class TicketsViewModel : ViewModel() {

    fun purchase(whoAmI: WhoAmI?, cityId: Long?, clientDetails: ClientInfo, paymentMethod: PaymentMethod?,
                 tickets: Map<String, Int>, owner: LifecycleOwner, progressObserver: Observer<Boolean>,
                 resultObserver: Observer<PurchaseTicketsResponse>, errorObserver: Observer<Exception>) {
        // Starting at true means progressObserver sees true as soon as the owner is active, before
        // any answer.
        val progress = MutableLiveData(true)
        val result = MutableLiveData<PurchaseTicketsResponse>()
        val error = MutableLiveData<Exception>()
        progress.observe(owner, progressObserver)
        result.observe(owner, resultObserver)
        error.observe(owner, errorObserver)
        PurchaseTicketsRequest(whoAmI, cityId, clientDetails, paymentMethod, tickets,
                { response -> progress.value = false; result.value = response },
                { e -> progress.value = false; error.value = e }).send()
    }
}
