package via.rider.statemachine.events.proposal.preschedule;

import via.statemachine.Event;

/** The searching-for-driver panel finished opening. */
public class SearchingForDriverScreenOpenFinishedEvent extends Event<Object> {
}
