package via.rider.components.ticket;

import androidx.lifecycle.ViewModel;

/** The tickets toggle's screen-scoped state; the map offers no tickets of its own, so it holds none yet. */
public class TicketViewModel extends ViewModel {
}
