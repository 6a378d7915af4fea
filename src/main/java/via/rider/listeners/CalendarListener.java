package via.rider.listeners;

import android.view.View;

import androidx.annotation.NonNull;

import java.util.Date;

/** Hears a click on a calendar day; the day view is selected when the click picked the day, not when it unpicked it. */
public interface CalendarListener {
    void onDayClicked(@NonNull View dayView, @NonNull Date day, boolean wasSelectionUpdated);
}
