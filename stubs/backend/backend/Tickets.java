// Stand-in for the rider backend server: ticket prices, the riders' ticket purchases and their tickets.
package backend;

import static backend.Riders.fault;

import com.fasterxml.jackson.databind.JsonNode;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

/**
 * Sells tickets at their prices, paid with the payment method the app's payment flow gave, and adds
 * tickets bought elsewhere by their code; each ticket is shown as an image of its code.
 */
public class Tickets {
    public static class Ticket {
        public final long riderId;
        public final String code;

        Ticket(long riderId, String code) {
            this.riderId = riderId;
            this.code = code;
        }
    }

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
    public final List<Ticket> tickets = new CopyOnWriteArrayList<>();

    Tickets(Riders riders) {
        this.riders = riders;
    }

    void register(RiderBackend backend) {
        backend.on("tickets/purchase", this::purchase);
        backend.on("tickets/list", this::list);
        backend.on("tickets/add", this::add);
    }

    private Object purchase(JsonNode request) throws RiderBackend.Fault {
        Riders.Rider rider = riders.authenticate(request);
        String nonce = Payments.nonce(request.path("paymentMethod"), "Please add a payment method to buy tickets.");
        Map<String, Integer> counts = new LinkedHashMap<>();
        int total = 0;
        for (Iterator<Map.Entry<String, JsonNode>> it = request.path("tickets").fields(); it.hasNext(); ) {
            Map.Entry<String, JsonNode> line = it.next();
            Integer price = prices.get(line.getKey());
            int count = line.getValue().asInt();
            if (price == null || count < 0) throw fault("APIError", "No such ticket: " + line.getKey());
            if (count > 0) counts.put(line.getKey(), count);
            total += price * count;
        }
        if (counts.isEmpty()) throw fault("APIError", "Choose at least one ticket.");
        Purchase purchase = new Purchase(rider.id, counts, total, nonce);
        purchases.add(purchase);
        counts.forEach((type, count) -> {
            for (int i = 1; i <= count; i++) tickets.add(new Ticket(rider.id, type.toUpperCase() + "-" + purchase.uuid.substring(0, 8) + "-" + i));
        });
        return RiderBackend.object().put("uuid", purchase.uuid);
    }

    /** A ticket bought elsewhere, by the code the rider entered; the reply is the rider's tickets. */
    private Object add(JsonNode request) throws RiderBackend.Fault {
        long riderId = riders.authenticate(request).id;
        String code = RiderBackend.text(request, "code");
        if (code == null || code.isBlank()) throw fault("APIError", "Please enter a ticket code.");
        tickets.add(new Ticket(riderId, code));
        return list(request);
    }

    /** The rider's tickets, each as the url of its image. */
    private Object list(JsonNode request) throws RiderBackend.Fault {
        Riders.Rider rider = riders.authenticate(request);
        com.fasterxml.jackson.databind.node.ArrayNode list = RiderBackend.JSON.createArrayNode();
        for (Ticket ticket : tickets) {
            if (ticket.riderId == rider.id) list.add(RiderBackend.object().put("url", image(ticket.code)));
        }
        return RiderBackend.object().set("tickets", list);
    }

    /** The code's bits as black and white bars, 4 px wide, in a PNG data url. */
    static String image(String code) {
        byte[] bytes = code.getBytes(StandardCharsets.UTF_8);
        BufferedImage image = new BufferedImage(bytes.length * 8 * 4, 160, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < image.getWidth(); x++) {
            int bit = x / 4;
            int rgb = (bytes[bit / 8] >> (7 - bit % 8) & 1) == 1 ? 0x000000 : 0xFFFFFF;
            for (int y = 0; y < image.getHeight(); y++) image.setRGB(x, y, rgb);
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", png);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return "data:image/png;base64," + Base64.getEncoder().encodeToString(png.toByteArray());
    }
}
