package via.rider.refactoring.activity;

import android.view.View;

import java.util.Date;

/** The map screen's entry points for the views it hosts. */
public interface MapActivityHost {
    void openTicketsFlow();

    void openScheduledRides(View view, Date selectedDate, String accessFromScreen);
}
