/*
 * Supplies the expiry time of the selected proposal, reading it from the state's payload on every
 * get call.
 */
package via.rider.viewmodel

import via.rider.statemachine.states.proposal.ProposalState
import via.statemachine.utils.Supplier

internal class ProposalExpirySupplier<T>(private val state: ProposalState<*>) : Supplier<Double?> {
    override fun get(): Double? = state.payload.selectedProposalContainer.proposal.timeToExpiry
}
