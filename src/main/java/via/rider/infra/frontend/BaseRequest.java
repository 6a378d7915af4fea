/*
 * Subclasses pass the path, response class and listeners, supply the base URL and fill params
 * before calling send, which serialises params, creates the OkHttp call and enqueues it. The
 * callback maps a 2xx reply with the shared MAPPER or turns any other into an APIError through
 * parseError. Both outcomes reach the listeners through deliver.
 */
package via.rider.infra.frontend;

import android.os.Handler;
import android.os.Looper;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import via.rider.frontend.RiderFrontendConsts;
import via.rider.infra.frontend.error.APIError;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.model.RequestFailureInvestigation;

/**
 * A backend request: its parameters go as a JSON object in a POST to the base URL plus the path, on
 * OkHttp's threads. The reply is parsed into the response class; an error reply {"type": ..., "message":
 * ...} becomes the APIError subclass of that name in via.rider.frontend.error. Listeners run on the main
 * thread, and not at all once the request is cancelled.
 */
public abstract class BaseRequest<T> {
    /**
     * Reads and writes fields directly and ignores getters and setters, so getter-only reply
     * classes still fill; null params are left out of the body and unknown reply members are
     * skipped. Being public and shared, any change to it affects every request.
     */
    public static final ObjectMapper MAPPER = new ObjectMapper()
            .setVisibility(PropertyAccessor.GETTER, JsonAutoDetect.Visibility.NONE)
            .setVisibility(PropertyAccessor.IS_GETTER, JsonAutoDetect.Visibility.NONE)
            .setVisibility(PropertyAccessor.SETTER, JsonAutoDetect.Visibility.NONE)
            .setVisibility(PropertyAccessor.FIELD, JsonAutoDetect.Visibility.ANY)
            .setSerializationInclusion(JsonInclude.Include.NON_NULL)
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
            .configure(SerializationFeature.FAIL_ON_EMPTY_BEANS, false);
    /**
     * The reply's type name is appended to this, e.g. "X" loads via.rider.frontend.error.X.
     */
    private static final String ERROR_PACKAGE = "via.rider.frontend.error.";
    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");
    private static final OkHttpClient CLIENT = new OkHttpClient.Builder().callTimeout(RiderFrontendConsts.DEFAULT_TIMEOUT_IN_MILLIS, TimeUnit.MILLISECONDS).build();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final ViaLogger logger = ViaLogger.getLogger(BaseRequest.class);

    private final String path;
    private final Class<T> responseClass;
    private final ResponseListener<T> listener;
    private final ErrorListener errorListener;
    protected final Map<String, Object> params = new LinkedHashMap<>();
    /**
     * Volatile because send sets it while cancel and deliver read it from other threads.
     */
    private volatile Call call;
    private RequestFailureInvestigation failureInvestigation;

    protected BaseRequest(String path, Class<T> responseClass, ResponseListener<T> listener, ErrorListener errorListener) {
        this.path = path;
        this.responseClass = responseClass;
        this.listener = listener;
        this.errorListener = errorListener;
    }

    protected abstract String getBaseUrl();

    public void send() {
        String url = getBaseUrl() + path;
        try {
            RequestBody body = RequestBody.create(MAPPER.writeValueAsString(params), JSON);
            call = CLIENT.newCall(new Request.Builder().url(url).post(body).build());
        } catch (IOException | IllegalArgumentException e) {
            // A body that fails to serialise or a malformed URL reaches errorListener without
            // touching the network.
            deliverError(new APIError(e.getMessage()));
            return;
        }
        logger.debug("send " + url);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call c, IOException e) {
                deliverError(new APIError(e.getMessage()));
            }

            @Override
            public void onResponse(Call c, Response response) {
                try {
                    // A missing body reads as empty text, which the success branch cannot map and
                    // so reports as an error.
                    String text = response.body() != null ? response.body().string() : "";
                    if (response.isSuccessful()) {
                        T result = MAPPER.readValue(text, responseClass);
                        deliver(() -> { if (listener != null) listener.onResponse(result); });
                    } else {
                        deliverError(parseError(text, response.code()));
                    }
                } catch (IOException e) {
                    deliverError(new APIError(e.getMessage()));
                } finally {
                    response.close();
                }
            }
        });
    }

    /**
     * Has no effect before send; afterwards OkHttp fails the call with an IOException, which
     * deliverError still logs but deliver drops.
     */
    public void cancel() {
        Call current = call;
        if (current != null) current.cancel();
    }

    private APIError parseError(String text, int code) {
        try {
            JsonNode node = MAPPER.readTree(text);
            String name = node.path("type").asText();
            // "APIError" maps to the base class; any other name must be a class in ERROR_PACKAGE
            // with a public String constructor, or reflection throws and the fallback applies; a
            // class that is not an APIError fails the cast the same way.
            Class<?> type = name.equals("APIError") ? APIError.class : Class.forName(ERROR_PACKAGE + name);
            // A missing or JSON-null message member gives a null message.
            APIError error = (APIError) type.getConstructor(String.class).newInstance(node.path("message").asText(null));
            // the reply's other members fill the error's fields of the same name (APIError's and the subclass's)
            for (Class<?> c = type; c != Exception.class; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    // Static fields are skipped and fields without a matching member keep their
                    // constructor values; the walk stops before Exception, so Throwable's own
                    // fields are never set.
                    if (node.has(field.getName()) && !Modifier.isStatic(field.getModifiers())) {
                        field.setAccessible(true);
                        // Converted to the field's declared generic type, e.g. an "announcement"
                        // object becomes an Announcement.
                        field.set(error, MAPPER.convertValue(node.get(field.getName()), MAPPER.constructType(field.getGenericType())));
                    }
                }
            }
            return error;
        } catch (IOException | ReflectiveOperationException | ClassCastException e) {
            logger.warning("unknown error reply " + code + ": " + text);
        }
        // A reply that cannot be read this way, such as non-JSON text on a 502, becomes
        // APIError("HTTP 502").
        return new APIError("HTTP " + code);
    }

    private void deliverError(APIError error) {
        // Logs even for a cancelled request; with an investigation set the line reads like "path
        // failed (Screen::load): message".
        logger.error(path + " failed" + (failureInvestigation == null ? "" : " (" + failureInvestigation + ")") + ": " + error.getMessage());
        deliver(() -> { if (errorListener != null) errorListener.onErrorResponse(error); });
    }

    private void deliver(Runnable runnable) {
        Call current = call;
        // Checked here and again inside the post, so a cancel landing between posting and running
        // still keeps the listener from running.
        if (current != null && current.isCanceled()) return;
        MAIN.post(() -> {
            if (call == null || !call.isCanceled()) runnable.run();
        });
    }

    /** Names where the request was sent from, for the failure log. */
    public BaseRequest<T> setFailureInvestigation(RequestFailureInvestigation failureInvestigation) {
        this.failureInvestigation = failureInvestigation;
        return this;
    }
}
