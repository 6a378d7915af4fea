package via.rider.contracts;

import via.rider.statemachine.payload.CorePayload;

/** A state payload that carries the trip being planned. */
public interface CorePayloadProvider {
    CorePayload getCorePayload();
}
