/*
 * Carries a camera update and its timing from the state machine to the map view, with getters
 * only.
 */
package via.rider.statemachine.viewaction;

import com.google.android.gms.maps.CameraUpdate;

import via.statemachine.Event;

/** A camera move: 0 ms jumps, null uses the map's own duration; the events report the end. */
public class MapCameraUpdatePayload {
    private final CameraUpdate cameraUpdate;
    private final Integer duration;
    /**
     * Builders rather than built events, so the receiver still has to build each event; the
     * constructor checks neither builder for null.
     */
    private final Event.Builder onFinishEvent;
    private final Event.Builder onCancelEvent;

    public MapCameraUpdatePayload(CameraUpdate cameraUpdate, Integer duration, Event.Builder onFinishEvent, Event.Builder onCancelEvent) {
        this.cameraUpdate = cameraUpdate;
        this.duration = duration;
        this.onFinishEvent = onFinishEvent;
        this.onCancelEvent = onCancelEvent;
    }

    public CameraUpdate getCameraUpdate() {
        return cameraUpdate;
    }

    public Integer getDuration() {
        return duration;
    }

    public Event.Builder getOnFinishEvent() {
        return onFinishEvent;
    }

    public Event.Builder getOnCancelEvent() {
        return onCancelEvent;
    }
}
