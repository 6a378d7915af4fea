/*
 * Carries the version error and, for each of the update dialog's two buttons, an event class with
 * an untyped payload; every field is final and only read through getters.
 */
package via.rider.statemachine.viewaction;

import via.rider.frontend.error.UnsupportedAppVersion;
import via.statemachine.Event;

/** The app is too old for the backend: the update dialog's buttons send these events. */
public class UnsupportedVersionPayload {
    private final UnsupportedAppVersion error;
    private final Class<? extends Event> positiveEvent;
    private final Class<? extends Event> negativeEvent;
    private final Object positivePayload;
    private final Object negativePayload;

    /**
     * Arguments come as event then payload for the positive button, then the same for the negative
     * one, unlike the field order above.
     */
    public UnsupportedVersionPayload(UnsupportedAppVersion error, Class<? extends Event> positiveEvent, Object positivePayload,
                                     Class<? extends Event> negativeEvent, Object negativePayload) {
        this.error = error;
        this.positiveEvent = positiveEvent;
        this.positivePayload = positivePayload;
        this.negativeEvent = negativeEvent;
        this.negativePayload = negativePayload;
    }

    public UnsupportedAppVersion getError() {
        return error;
    }

    /**
     * Reads the error's message on each call; a null error makes this throw NullPointerException.
     */
    public String getVersionInfo() {
        return error.getMessage();
    }

    public Class<? extends Event> getPositiveEvent() {
        return positiveEvent;
    }

    public Object getPositivePayload() {
        return positivePayload;
    }

    public Class<? extends Event> getNegativeEvent() {
        return negativeEvent;
    }

    public Object getNegativePayload() {
        return negativePayload;
    }
}
