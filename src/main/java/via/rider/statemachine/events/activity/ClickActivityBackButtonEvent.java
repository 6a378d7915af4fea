package via.rider.statemachine.events.activity;

import via.statemachine.Event;

/** The rider pressed back. */
public class ClickActivityBackButtonEvent extends Event<Object> {
}
