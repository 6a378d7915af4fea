// Stand-in for the in-app messaging server that feeds the Leanplum inbox: the riders' inbox messages,
// served in the SDK's own API (form posts of batched actions) at the address set with
// Leanplum.setApiConnectionSettings.
package backend;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/** Inbox messages per user id: listed, marked read and deleted through the SDK's requests. */
public class Inbox {
    public static final String SERVLET = "leanplum/api";

    private final AtomicLong ids = new AtomicLong();
    private final Map<String, Map<String, ObjectNode>> byUser = new ConcurrentHashMap<>();

    /** Delivers a message to the user's inbox; returns its id. */
    public synchronized String send(String userId, String title, String subtitle) {
        String id = ids.incrementAndGet() + "##1";
        ObjectNode vars = RiderBackend.object().put("__name__", "Inbox message").put("Title", title).put("Subtitle", subtitle);
        ObjectNode message = RiderBackend.object().put("deliveryTimestamp", System.currentTimeMillis()).put("isRead", false);
        message.set("messageData", RiderBackend.object().set("vars", vars));
        messages(userId).put(id, message);
        return id;
    }

    public Map<String, ObjectNode> messages(String userId) {
        return byUser.computeIfAbsent(userId, k -> new LinkedHashMap<>());
    }

    void serve(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) form.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        ArrayNode replies = RiderBackend.JSON.createArrayNode();
        for (JsonNode request : RiderBackend.JSON.readTree(form.getOrDefault("data", "{}")).path("data")) {
            replies.add(handle(request).put("reqId", RiderBackend.text(request, "reqId")).put("success", true));
        }
        byte[] body = RiderBackend.JSON.writeValueAsBytes(RiderBackend.object().set("response", replies));
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private synchronized ObjectNode handle(JsonNode request) {
        String userId = RiderBackend.text(request, request.hasNonNull("userId") ? "userId" : "deviceId");
        Map<String, ObjectNode> inbox = messages(String.valueOf(userId));
        String messageId = RiderBackend.text(request, "newsfeedMessageId");
        ObjectNode reply = RiderBackend.object();
        switch (String.valueOf(RiderBackend.text(request, "action"))) {
            case "start":
                reply.put("token", "token-" + userId);
                // fall through: the start and content updates tell the SDK to sync its inbox
            case "getVars":
                reply.put("syncNewsfeed", true);
                break;
            case "getNewsfeedMessages":
                ObjectNode all = reply.putObject("newsfeedMessages");
                inbox.forEach(all::set);
                break;
            case "markNewsfeedMessageAsRead":
                if (inbox.containsKey(messageId)) inbox.get(messageId).put("isRead", true);
                break;
            case "deleteNewsfeedMessage":
                inbox.remove(messageId);
                break;
            default:
                break;
        }
        return reply;
    }
}
