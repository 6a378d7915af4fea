// Stand-in for the rider backend server: ticket prices and the riders' ticket purchases.
package backend;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/** Sells tickets at their prices, paid with the payment method the app's payment flow gave. */
public class Tickets {
    public static class Purchase {
        public final String uuid = UUID.randomUUID().toString();
        public final long riderId;
        public final Map<String, Integer> tickets;
        public final int totalCents;
        public final String paymentNonce;

        Purchase(long riderId, Map<String, Integer> tickets, int totalCents, String paymentNonce) {
            this.riderId = riderId;
            this.tickets = tickets;
            this.totalCents = totalCents;
            this.paymentNonce = paymentNonce;
        }
    }

    private final Riders riders;
    /** Price in cents by ticket type. */
    public final Map<String, Integer> prices = new ConcurrentHashMap<>();
    public final List<Purchase> purchases = new CopyOnWriteArrayList<>();

    Tickets(Riders riders) {
        this.riders = riders;
    }

    void register(RiderBackend backend) {
        backend.on("tickets/purchase", this::purchase);
        backend.on("tickets/list", this::list);
    }

    private Object purchase(JsonNode request) throws RiderBackend.Fault {
        Riders.Rider rider = riders.authenticate(request);
        String nonce = RiderBackend.text(request.path("paymentMethod"), "nonce");
        if (nonce == null) throw new RiderBackend.Fault("PaymentError", "Please add a payment method to buy tickets.");
        Map<String, Integer> tickets = new LinkedHashMap<>();
        int total = 0;
        for (Iterator<Map.Entry<String, JsonNode>> it = request.path("tickets").fields(); it.hasNext(); ) {
            Map.Entry<String, JsonNode> line = it.next();
            Integer price = prices.get(line.getKey());
            int count = line.getValue().asInt();
            if (price == null || count < 0) throw new RiderBackend.Fault("APIError", "No such ticket: " + line.getKey());
            if (count > 0) tickets.put(line.getKey(), count);
            total += price * count;
        }
        if (tickets.isEmpty()) throw new RiderBackend.Fault("APIError", "Choose at least one ticket.");
        Purchase purchase = new Purchase(rider.id, tickets, total, nonce);
        purchases.add(purchase);
        return RiderBackend.object().put("uuid", purchase.uuid);
    }

    /** The rider's tickets: one line per ticket type bought, with how many. */
    private Object list(JsonNode request) throws RiderBackend.Fault {
        Riders.Rider rider = riders.authenticate(request);
        Map<String, Integer> owned = new LinkedHashMap<>();
        for (Purchase purchase : purchases) {
            if (purchase.riderId == rider.id) purchase.tickets.forEach((type, count) -> owned.merge(type, count, Integer::sum));
        }
        com.fasterxml.jackson.databind.node.ArrayNode lines = RiderBackend.JSON.createArrayNode();
        owned.forEach((type, count) -> lines.add(RiderBackend.object().put("name", type).put("count", count)));
        return RiderBackend.object().set("tickets", lines);
    }
}
