/*
 * Event carrying an APIError payload; the class distinguishes this error case.
 */
package via.rider.statemachine.events.proposal.error;

import via.rider.infra.frontend.error.APIError;
import via.statemachine.Event;

public class GetProposalSkipBillingAnnouncementErrorEvent extends Event<APIError> {
}
