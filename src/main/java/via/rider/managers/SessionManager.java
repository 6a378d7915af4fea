/*
 * Keeps the rider's credentials in a private SharedPreferences file and runs at most one heartbeat
 * request at a time. saveCredentials and drop use the stored rider id to decide when to cancel the
 * pending heartbeat and forget the last reply, so a reply meant for one rider is not kept for
 * another. sendHeartBeat cancels any earlier request first. Each reply callback then checks that
 * its own request is still the current one before it stores the response or calls the listener.
 * The pending request and the last reply live only in memory; the credentials persist.
 */
package via.rider.managers;

import android.content.Context;
import android.content.SharedPreferences;

import android.location.Location;

import via.rider.ViaRiderApplication;
import via.rider.frontend.entity.auth.WhoAmI;
import via.rider.frontend.request.HeartBeatRequest;
import via.rider.frontend.response.HeartBeatResponse;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.model.RequestFailureInvestigation;
import via.rider.infra.utils.Optional;
import via.rider.util.LocationUtils;
import via.rider.repository.CredentialsRepository;

/**
 * The rider's session: the credentials, kept in SharedPreferences so that they survive a restart, and the
 * heartbeat (the rider's periodic check-in about the current ride) with its last reply.
 */
public class SessionManager implements CredentialsRepository {
    /**
     * All session keys live in this separate preferences file, so drop can clear the whole file
     * without touching other settings.
     */
    private static final String PREFS = "session";
    private static final String KEY_ID = "rider_id";
    private static final String KEY_TOKEN = "auth_token";
    /**
     * Created eagerly when the class loads; all callers share the pending heartbeat and last reply
     * held here.
     */
    private static final SessionManager instance = new SessionManager();
    private static final ViaLogger logger = ViaLogger.getLogger(SessionManager.class);
    /**
     * The one heartbeat that is still waiting, or null. A reply counts only while this field still
     * points at the request that reply belongs to.
     */
    private HeartBeatRequest heartBeatRequest;
    /**
     * Reply of the most recent accepted heartbeat. It is cleared when the rider id changes and on
     * drop.
     */
    private HeartBeatResponse lastHeartBeat;

    public static SessionManager getInstance() {
        return instance;
    }

    private SharedPreferences preferences() {
        return ViaRiderApplication.getInstance().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    @Override
    public Optional<WhoAmI> getCredentials() {
        SharedPreferences preferences = preferences();
        // The token alone decides whether credentials exist. The id falls back to 0 when no id is
        // stored beside a token.
        String token = preferences.getString(KEY_TOKEN, null);
        return token == null ? Optional.empty() : Optional.of(new WhoAmI(preferences.getLong(KEY_ID, 0), token));
    }

    @Override
    public void saveCredentials(long id, String authToken) {
        // A stored id of 0 (nothing saved yet) differs from any real id. For example, saving id 42
        // after a logout cancels the pending heartbeat, while saving a new token for the same id
        // 42 leaves it running.
        if (preferences().getLong(KEY_ID, 0) != id) {
            cancelHeartBeat();
            lastHeartBeat = null;
        }
        // apply() updates the in-memory preferences at once and writes to disk later, so the next
        // getCredentials already sees the new values.
        preferences().edit().putLong(KEY_ID, id).putString(KEY_TOKEN, authToken).apply();
    }

    @Override
    public void drop() {
        cancelHeartBeat();
        lastHeartBeat = null;
        // Removes both keys, so getCredentials returns empty from then on.
        preferences().edit().clear().apply();
    }

    /**
     * Sends a heartbeat; a newer one (or a cancel) drops the reply of one still waiting. The reply is
     * kept as the last heartbeat.
     */
    public void sendHeartBeat(Context context, WhoAmI whoAmI, boolean isForeground, String deviceId, Location location, Long proposalId,
                              boolean isPassive, RequestFailureInvestigation investigation, ResponseListener<HeartBeatResponse> listener,
                              ErrorListener errorListener) {
        // Cancelling first keeps the single-request rule; the older request's callbacks then fail
        // their identity check.
        cancelHeartBeat();
        // A lambda cannot name the variable it is being assigned to, so a one-element array lets
        // both callbacks compare against their own request.
        HeartBeatRequest[] request = new HeartBeatRequest[1];
        request[0] = new HeartBeatRequest(whoAmI, isForeground, deviceId, location == null ? null : LocationUtils.toLatLng(location),
                proposalId, isPassive, response -> {
            // A reply from a replaced or cancelled request is dropped here, and the listener is
            // never called.
            if (heartBeatRequest != request[0]) return;
            heartBeatRequest = null;
            lastHeartBeat = response;
            listener.onResponse(response);
        }, error -> {
            // The same staleness check applies to failures: an outdated error is neither logged
            // nor passed on.
            if (heartBeatRequest != request[0]) return;
            heartBeatRequest = null;
            logger.warning("heartbeat from " + investigation + " failed: " + error.getMessage());
            errorListener.onErrorResponse(error);
        });
        // The field is set before send(), so any reply is checked against this request.
        heartBeatRequest = request[0];
        heartBeatRequest.send();
    }

    /** A heartbeat still waiting for its reply is dropped. */
    public void cancelHeartBeat() {
        // Setting the field to null after cancel also fences off a reply that cancel does not
        // stop.
        if (heartBeatRequest != null) heartBeatRequest.cancel();
        heartBeatRequest = null;
    }

    public HeartBeatResponse getLastHeartBeat() {
        return lastHeartBeat;
    }
}
