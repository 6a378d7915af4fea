/*
 * Maps every proposal state to the integer code 0, ignoring whatever the state contains.
 */
package via.rider.viewmodel

import state.mapping.StateClassMapper
import via.rider.statemachine.states.proposal.ProposalState

internal object ProposalStateCodeMapper : StateClassMapper.Mapping<ProposalState<*>, Int> {
    override fun map(castState: ProposalState<*>): Int = 0
}
