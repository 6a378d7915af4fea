package via.rider.viewmodel;

import android.view.View;

import via.rider.infra.logging.ViaLogger;

/** The schedule-for-later controls of the proposals panel; booking for later is not offered there, so they stay hidden. */
public class PrescheduleViewModel extends RiderViewModel {
    private static final ViaLogger logger = ViaLogger.getLogger(PrescheduleViewModel.class);

    public int getPrimaryButtonVisibility() {
        return View.GONE;
    }

    public int getPreschedulingViewVisibility() {
        return View.GONE;
    }

    public String getPrimaryButtonText() {
        return null;
    }

    public void onPrimaryButtonClick(View view) {
        logger.debug("schedule button clicked while hidden");
    }

    public void onConfirmButtonClick(View view) {
        logger.debug("schedule confirm clicked while hidden");
    }
}
