/*
 * Repeating task that, unless the activity is finishing, resumes map updates and reposts itself on
 * the activity's handler after heartBeatDelay, so the loop ends once the activity finishes.
 */
package via.rider.activities;

import via.rider.infra.logging.ViaLogger;

class HeartBeatRunnable implements Runnable {
    final MapActivity mapActivity;

    HeartBeatRunnable(MapActivity mapActivity) {
        this.mapActivity = mapActivity;
    }

    @Override
    public void run() {
        ViaLogger logger = MapActivity.logger;
        logger.debug("mHeartBeat.run()");
        if (this.mapActivity.isFinishing()) {
            return;
        }
        this.mapActivity.resumeMapUpdates();
        logger.debug("regular heartbeat runnable");
        this.mapActivity.handler.postDelayed(this, this.mapActivity.heartBeatDelay);
    }
}
