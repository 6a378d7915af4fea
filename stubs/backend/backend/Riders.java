// Stand-in for the rider backend server: riders, passwords and auth tokens.
package backend;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/** The riders' accounts: login, change password, and the credentials check every endpoint uses. */
public class Riders {
    public static class Rider {
        public final long id;
        public String email;
        public String phone;
        public String firstName;
        public String lastName;
        String password;
        String token;

        Rider(long id) {
            this.id = id;
        }

        ObjectNode whoAmI() {
            return RiderBackend.object().put("id", id).put("authToken", token);
        }
    }

    private final AtomicLong ids = new AtomicLong(1000);
    private final Map<Long, Rider> byId = new ConcurrentHashMap<>();

    void register(RiderBackend backend) {
        backend.on("account/rider/login", this::login);
        backend.on("account/rider/password/change", this::changePassword);
    }

    /** A rider with a fresh auth token. */
    public Rider create(String email, String password, String firstName, String lastName, String phone) {
        Rider rider = new Rider(ids.incrementAndGet());
        rider.email = email;
        rider.password = password;
        rider.firstName = firstName;
        rider.lastName = lastName;
        rider.phone = phone;
        rider.token = UUID.randomUUID().toString();
        byId.put(rider.id, rider);
        return rider;
    }

    public Rider find(String email) {
        return byId.values().stream().filter(r -> r.email != null && r.email.equalsIgnoreCase(email)).findFirst().orElse(null);
    }

    /** The rider whose id and token the request's whoAmI names; else an AuthError. */
    public Rider authenticate(JsonNode request) throws RiderBackend.Fault {
        JsonNode whoAmI = request.path("whoAmI");
        Rider rider = byId.get(whoAmI.path("id").asLong());
        if (rider == null || !rider.token.equals(whoAmI.path("authToken").asText())) {
            throw new RiderBackend.Fault("AuthError", "Your session has expired. Please log in again.");
        }
        return rider;
    }

    private Object login(JsonNode request) throws RiderBackend.Fault {
        Rider rider = find(RiderBackend.text(request, "email"));
        if (rider == null || !rider.password.equals(RiderBackend.text(request, "password"))) {
            throw new RiderBackend.Fault("AuthError", "Wrong email or password.");
        }
        rider.token = UUID.randomUUID().toString();
        return RiderBackend.object().set("whoAmI", rider.whoAmI());
    }

    private Object changePassword(JsonNode request) throws RiderBackend.Fault {
        Rider rider = authenticate(request);
        if (!rider.password.equals(RiderBackend.text(request, "currentPassword"))) {
            throw new RiderBackend.Fault("AuthError", "The current password is wrong.");
        }
        String newPassword = RiderBackend.text(request, "newPassword");
        if (newPassword == null || newPassword.length() < 6) {
            throw new RiderBackend.Fault("ContactDataInvalid", "The new password must have at least 6 characters.");
        }
        rider.password = newPassword;
        rider.token = UUID.randomUUID().toString();
        return RiderBackend.object().put("message", "Your password was changed.").set("newIdentity", rider.whoAmI());
    }
}
