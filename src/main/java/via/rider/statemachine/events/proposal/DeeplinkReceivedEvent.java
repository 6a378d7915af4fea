package via.rider.statemachine.events.proposal;

import via.rider.statemachine.payload.DeeplinkPayload;
import via.statemachine.Event;

/** A link asked for proposals for a trip. */
public class DeeplinkReceivedEvent extends Event<DeeplinkPayload> {
}
