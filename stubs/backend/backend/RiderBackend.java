// Stand-in for the rider backend server: a small in-memory replacement on the JDK's HTTP server,
// started in-process by the tests and the start runner. Only the endpoints the app's requests call.
package backend;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.util.HashMap;
import java.util.Map;

/**
 * Every endpoint takes the request's JSON object and answers a JSON object, or throws a Fault, which
 * becomes an error reply {"type", "message"} that the app maps to its APIError subclass.
 */
public class RiderBackend {
    public static final ObjectMapper JSON = new ObjectMapper();

    public interface Endpoint {
        Object handle(JsonNode request) throws Fault;
    }

    public static class Fault extends Exception {
        final String type;

        final Map<String, Object> fields = new HashMap<>();

        public Fault(String type, String message) {
            super(message);
            this.type = type;
        }

        /** A field of the error besides its type and message (e.g. illegalPhone). */
        public Fault with(String field, Object value) {
            fields.put(field, value);
            return this;
        }
    }

    private final Map<String, Endpoint> endpoints = new HashMap<>();
    private HttpServer server;
    public final Riders riders = new Riders();
    public final Cities cities = new Cities();
    public final Prescheduling prescheduling = new Prescheduling(this);
    public final Rides rides = new Rides(this);
    public final Payments payments = new Payments(riders);
    public final Tickets tickets = new Tickets(riders);
    public final Accounts accounts = new Accounts(riders, payments);
    public final Inbox inbox = new Inbox();
    public final Support support = new Support(this);
    public final Places places = new Places(riders);
    public final Themes themes = new Themes();

    private RiderBackend() {
        riders.payments = payments;
        riders.register(this);
        cities.register(this);
        prescheduling.register(this);
        rides.register(this);
        payments.register(this);
        tickets.register(this);
        accounts.register(this);
        support.register(this);
        places.register(this);
    }

    public void on(String path, Endpoint endpoint) {
        endpoints.put(path, endpoint);
    }

    /** Listens at the address of the app's server base URL setting; waits while another run holds the port. */
    public static RiderBackend start(String baseUrl) throws IOException, InterruptedException {
        RiderBackend backend = new RiderBackend();
        URI uri = URI.create(baseUrl);
        for (int attempt = 0; ; attempt++) {
            try {
                backend.server = HttpServer.create(new InetSocketAddress(uri.getHost(), uri.getPort()), 0);
                break;
            } catch (BindException e) {
                if (attempt == 600) throw e;
                Thread.sleep(200);
            }
        }
        backend.server.createContext("/", backend::serve);
        backend.server.createContext("/" + Inbox.SERVLET, backend.inbox::serve);
        backend.server.createContext("/" + Themes.PATH, backend.themes::serve);
        backend.server.start();
        return backend;
    }

    public void stop() {
        server.stop(0);
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        Endpoint endpoint = endpoints.get(path);
        int status = 200;
        Object reply;
        try {
            JsonNode request = JSON.readTree(exchange.getRequestBody());
            if (endpoint == null) throw new Fault("APIError", "No endpoint " + path);
            reply = endpoint.handle(request);
        } catch (Fault fault) {
            status = fault.type.equals("AuthError") ? 401 : 400;
            Map<String, Object> error = new HashMap<>(fault.fields);
            error.put("type", fault.type);
            error.put("message", fault.getMessage());
            reply = error;
        } catch (RuntimeException e) {
            status = 500;
            reply = Map.of("type", "TException", "message", String.valueOf(e), "uuid", Integer.toHexString(e.hashCode()));
        }
        byte[] body = JSON.writeValueAsBytes(reply);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static ObjectNode object() {
        return JSON.createObjectNode();
    }

    public static String text(JsonNode request, String field) {
        JsonNode value = request.get(field);
        return value == null || value.isNull() ? null : value.asText();
    }
}
