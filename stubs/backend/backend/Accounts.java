// Stand-in for the rider backend server: the riders' accounts (profile, payment methods, balance), their
// profiles (personas), ride credit for sale, auto-refill and the pass's auto-renew, logout and email verification.
package backend;

import static backend.Riders.fault;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Each rider has a personal profile from the start and may add business ones; the current profile's default
 * payment method is the one payments use. Ride credit is bought with the nonce of the app's payment flow.
 */
public class Accounts {
    public static class Persona {
        public final long id;
        public final String type;
        public String email;
        public Long defaultMethodId;
        public boolean autorenew, autorefill;

        Persona(long id, String type, String email) {
            this.id = id;
            this.type = type;
            this.email = email;
        }
    }

    /** What an account holds besides the rider's profile and payment methods. */
    public static class State {
        public final List<Persona> personas = new CopyOnWriteArrayList<>();
        public long currentPersonaId;
        public long balanceCents;
        public boolean autoRefill, emailVerified, wav;
        public int verificationEmailsSent;
        /** Business profiles set up for the rider (work email to profile type), listed until the rider adds them. */
        public final Map<String, String> newPersonas = new ConcurrentHashMap<>();
        final java.util.Set<String> redeemedCodes = ConcurrentHashMap.newKeySet();
    }

    /** A ride credit option for sale: its price and the credit it grants, in cents. */
    public static class Option {
        public final long id;
        public final int priceCents, grantCents;

        public Option(long id, int priceCents, int grantCents) {
            this.id = id;
            this.priceCents = priceCents;
            this.grantCents = grantCents;
        }
    }

    private final Riders riders;
    private final Payments payments;
    private final AtomicLong personaIds = new AtomicLong(300);
    private final Map<Long, State> states = new ConcurrentHashMap<>();
    public final List<Option> creditOptions = new CopyOnWriteArrayList<>(List.of(new Option(1, 1000, 1000), new Option(2, 2000, 2200)));
    public String passName = "Ride Pass";
    public boolean removalAllowed = true;
    /** Promo codes and the credit (cents) each grants, once per rider. */
    public final Map<String, Integer> promoCodes = new ConcurrentHashMap<>(Map.of("RIDE5", 500));

    Accounts(Riders riders, Payments payments) {
        this.riders = riders;
        this.payments = payments;
        payments.autoRefillCents = () -> creditOptions.get(0).priceCents;
    }

    void register(RiderBackend backend) {
        backend.on("account/rider/get", r -> account(riders.authenticate(r)));
        backend.on("account/rider/logout", this::logout);
        backend.on("account/rider/email/resend_verification", this::resendVerification);
        backend.on("account/rider/phone/validate_new", this::validateNewPhone);
        backend.on("account/persona/choose", this::choosePersona);
        backend.on("account/persona/update", this::updatePersona);
        backend.on("account/persona/add", this::addPersona);
        backend.on("account/persona/delete", this::deletePersona);
        backend.on("payments/method/delete", this::deleteMethod);
        backend.on("payments/method/edit", this::editMethod);
        backend.on("account/credit/purchase", this::purchase);
        backend.on("account/credit/auto_refill", this::autoRefill);
        backend.on("account/subscription/auto_renew", this::autoRenew);
        backend.on("account/credit/promo_code", this::redeem);
        backend.on("account/rider/wav", r -> {
            Riders.Rider rider = riders.authenticate(r);
            of(rider).wav = r.path("wav").asBoolean();
            return account(rider);
        });
    }

    /** The rider's account state; a new one holds the personal profile. */
    public State of(Riders.Rider rider) {
        return states.computeIfAbsent(rider.id, id -> {
            State state = new State();
            Persona personal = new Persona(personaIds.incrementAndGet(), "PERSONAL", rider.email);
            state.personas.add(personal);
            state.currentPersonaId = personal.id;
            return state;
        });
    }

    public Persona addPersona(Riders.Rider rider, String type, String email, Long defaultMethodId) {
        Persona persona = new Persona(personaIds.incrementAndGet(), type, email);
        persona.defaultMethodId = defaultMethodId;
        of(rider).personas.add(persona);
        return persona;
    }

    private static Persona persona(State state, long id) throws RiderBackend.Fault {
        return state.personas.stream().filter(p -> p.id == id).findFirst()
                .orElseThrow(() -> fault("InvalidPersona", "This profile no longer exists."));
    }

    private Payments.Method method(Riders.Rider rider, long id) {
        return payments.methods(rider).stream().filter(m -> m.id == id).findFirst().orElse(null);
    }

    /** Payments use the current profile's default: a profile without one (or with a removed one) takes the method marked default. */
    private void sync(Riders.Rider rider) throws RiderBackend.Fault {
        State state = of(rider);
        Persona current = persona(state, state.currentPersonaId);
        List<Payments.Method> methods = payments.methods(rider);
        if (current.defaultMethodId == null || method(rider, current.defaultMethodId) == null) {
            current.defaultMethodId = methods.stream().filter(m -> m.isDefault).map(m -> m.id).findFirst()
                    .orElse(methods.isEmpty() ? null : methods.get(0).id);
        }
        for (Payments.Method method : methods) method.isDefault = current.defaultMethodId != null && method.id == current.defaultMethodId;
    }

    private ArrayNode methods(Riders.Rider rider) throws RiderBackend.Fault {
        sync(rider);
        ArrayNode list = RiderBackend.JSON.createArrayNode();
        for (Payments.Method method : payments.methods(rider)) list.add(method.details());
        return list;
    }

    private ObjectNode personas(Riders.Rider rider) {
        State state = of(rider);
        ObjectNode node = RiderBackend.object().put("currentPersonaId", state.currentPersonaId).put("removalAllowed", removalAllowed);
        ArrayNode list = node.putArray("personas");
        for (Persona p : state.personas) {
            list.addObject().put("personaId", p.id).put("email", p.email).put("personaType", p.type)
                    .put("defaultPaymentMethodId", p.defaultMethodId).put("autorenew", p.autorenew).put("autorefill", p.autorefill);
        }
        ArrayNode newPersonas = node.putArray("newPersonas");
        state.newPersonas.forEach((email, type) -> newPersonas.addObject().put("email", email).put("personaType", type));
        return node;
    }

    private static String money(long cents) {
        return String.format(Locale.US, "$%d.%02d", cents / 100, cents % 100);
    }

    private ObjectNode riderAccount(Riders.Rider rider) throws RiderBackend.Fault {
        State state = of(rider);
        ObjectNode account = RiderBackend.object().put("referralCode", "RIDE" + rider.id).put("activated", true);
        account.set("riderProfile", Riders.profile(rider));
        account.set("paymentMethodDetails", methods(rider));
        account.putObject("accountBalance").put("balanceRideCredit", (double) state.balanceCents).put("balanceAsString", money(state.balanceCents))
                .put("balanceWithoutPassAsString", money(state.balanceCents)).put("doAutoRefill", state.autoRefill);
        account.putObject("emailVerificationState").put("state", state.emailVerified ? "VERIFIED" : "NOT_VERIFIED");
        return account;
    }

    ObjectNode account(Riders.Rider rider) throws RiderBackend.Fault {
        ObjectNode reply = RiderBackend.object().put("passName", passName);
        reply.set("riderAccount", riderAccount(rider));
        reply.set("personas", personas(rider));
        ArrayNode options = reply.putArray("creditPurchaseOptions");
        for (Option option : creditOptions) {
            options.addObject().put("id", option.id).put("amountToPayInCents", option.priceCents).put("amountGrantedInCents", option.grantCents)
                    .put("currency", "USD").put("title", money(option.grantCents) + " for " + money(option.priceCents))
                    .put("optionConfirmation", "Buy " + money(option.grantCents) + " of ride credit for " + money(option.priceCents) + "?");
        }
        reply.putObject("buyRidesInfo").put("autorefillHeader", "Auto-refill")
                .put("autorefillSubHeader", "Buy " + money(creditOptions.get(0).grantCents) + " of credit when your balance runs out")
                .put("autorefillConfirmationText", "Your default payment method will be charged when your balance runs out.");
        reply.putObject("wavInfo").put("wavTitle", "Wheelchair accessible vehicle").put("wav", of(rider).wav);
        return reply;
    }

    private Object logout(JsonNode request) throws RiderBackend.Fault {
        riders.logout(riders.authenticate(request));
        return RiderBackend.object();
    }

    private Object resendVerification(JsonNode request) throws RiderBackend.Fault {
        State state = of(riders.authenticate(request));
        state.verificationEmailsSent++;
        ObjectNode reply = RiderBackend.object();
        reply.putObject("emailVerificationState").put("state", state.emailVerified ? "VERIFIED" : "NOT_VERIFIED");
        return reply;
    }

    /** Another rider's number can't be taken; a number not verified yet must be verified by SMS. */
    private Object validateNewPhone(JsonNode request) throws RiderBackend.Fault {
        Riders.Rider rider = riders.authenticate(request);
        String phone = RiderBackend.text(request.path("phoneDetails"), "e164Format");
        Riders.Rider owner = riders.findByPhone(phone);
        if (phone == null || (owner != null && owner != rider)) {
            throw fault("ContactDataInvalid", "This phone number can't be used.");
        }
        return RiderBackend.object().put("shouldVerifyPhone", !riders.verifiedPhones.contains(phone));
    }

    private ObjectNode personasReply(Riders.Rider rider) throws RiderBackend.Fault {
        ObjectNode reply = RiderBackend.object();
        reply.set("paymentMethodDetails", methods(rider));
        reply.set("personas", personas(rider));
        return reply;
    }

    private Object choosePersona(JsonNode request) throws RiderBackend.Fault {
        Riders.Rider rider = riders.authenticate(request);
        State state = of(rider);
        state.currentPersonaId = persona(state, request.path("personaId").asLong()).id;
        return personasReply(rider);
    }

    /** A new default must be the rider's (a web processor's token sent with it is that method's, and adds none). */
    private Object updatePersona(JsonNode request) throws RiderBackend.Fault {
        Riders.Rider rider = riders.authenticate(request);
        JsonNode info = request.path("personaInfo");
        Persona persona = persona(of(rider), info.path("personaId").asLong());
        if (info.hasNonNull("email")) {
            Riders.checkEmailAddress(info.get("email").asText());
            persona.email = info.get("email").asText();
        }
        if (info.hasNonNull("defaultPaymentMethodId")) {
            long id = info.get("defaultPaymentMethodId").asLong();
            if (method(rider, id) == null) throw fault("CardDoesNotBelongToRiderError", "This payment method is not yours.");
            persona.defaultMethodId = id;
        }
        return personasReply(rider).put("message", "Your profile was updated.");
    }

    private Object addPersona(JsonNode request) throws RiderBackend.Fault {
        Riders.Rider rider = riders.authenticate(request);
        JsonNode info = request.path("personaInfo");
        String email = RiderBackend.text(info, "email");
        long methodId = info.path("defaultPaymentMethodId").asLong(-1);
        Riders.checkEmailAddress(email);
        if (method(rider, methodId) == null) throw fault("CardDoesNotBelongToRiderError", "Please choose one of your payment methods.");
        Persona persona = addPersona(rider, RiderBackend.text(info, "personaType"), email, methodId);
        of(rider).newPersonas.remove(email);
        ObjectNode reply = personasReply(rider).put("newPersonaId", persona.id);
        reply.putObject("announcement").put("title", "Business profile added").put("body", "Rides booked under it are paid with its payment method.");
        return reply;
    }

    /** The personal profile stays. */
    private Object deletePersona(JsonNode request) throws RiderBackend.Fault {
        Riders.Rider rider = riders.authenticate(request);
        State state = of(rider);
        Persona persona = persona(state, request.path("personaId").asLong());
        if (persona.type.equals("PERSONAL")) throw fault("InvalidPersona", "The personal profile can't be removed.");
        state.personas.remove(persona);
        if (state.currentPersonaId == persona.id) state.currentPersonaId = state.personas.get(0).id;
        return personasReply(rider);
    }

    /** A business profile can't be left without its payment method. */
    private Object deleteMethod(JsonNode request) throws RiderBackend.Fault {
        Riders.Rider rider = riders.authenticate(request);
        Payments.Method method = method(rider, request.path("paymentMethodId").asLong());
        if (method == null) throw fault("CardDoesNotBelongToRiderError", "This payment method is not yours.");
        for (Persona persona : of(rider).personas) {
            if (!persona.type.equals("PERSONAL") && Long.valueOf(method.id).equals(persona.defaultMethodId)) {
                throw fault("CannotDeleteCreditCardError", "This payment method pays for your business profile.");
            }
        }
        payments.methods(rider).remove(method);
        for (Persona persona : of(rider).personas) if (Long.valueOf(method.id).equals(persona.defaultMethodId)) persona.defaultMethodId = null;
        ObjectNode reply = RiderBackend.object().put("message", "Your payment method was removed.");
        reply.set("paymentMethodDetails", methods(rider));
        return reply;
    }

    /** The verified method replaces the saved one, in its place as the profiles' default. */
    private Object editMethod(JsonNode request) throws RiderBackend.Fault {
        Riders.Rider rider = riders.authenticate(request);
        Payments.Method old = method(rider, request.path("paymentMethodId").asLong());
        if (old == null) throw fault("CardDoesNotBelongToRiderError", "This payment method is not yours.");
        JsonNode paymentMethod = request.path("paymentMethod");
        String lastFour = payments.verifiedLastFour(paymentMethod);
        Payments.Method method = payments.add(rider, paymentMethod.path("paymentMethod").asText(old.type), old.provider, lastFour);
        payments.methods(rider).remove(old);
        for (Persona persona : of(rider).personas) if (Long.valueOf(old.id).equals(persona.defaultMethodId)) persona.defaultMethodId = method.id;
        sync(rider);
        ObjectNode reply = RiderBackend.object().put("message", "Your payment method was updated.");
        reply.set("paymentMethodDetails", method.details());
        return reply;
    }

    /** Paid with the payment flow's nonce sent (none: refused); credit is for the personal profile. */
    private void charge(Riders.Rider rider, JsonNode paymentMethod) throws RiderBackend.Fault {
        State state = of(rider);
        if (!persona(state, state.currentPersonaId).type.equals("PERSONAL")) {
            throw fault("PaymentError", "Ride credit can only be bought with your personal profile.");
        }
        Payments.nonce(paymentMethod, "Please choose a payment method.");
    }

    private Object purchase(JsonNode request) throws RiderBackend.Fault {
        Riders.Rider rider = riders.authenticate(request);
        long optionId = request.path("optionId").asLong();
        Option option = creditOptions.stream().filter(o -> o.id == optionId).findFirst()
                .orElseThrow(() -> fault("APIError", "This option is no longer for sale."));
        charge(rider, request.path("paymentMethod"));
        of(rider).balanceCents += option.grantCents;
        ObjectNode reply = RiderBackend.object().put("message", "You bought " + money(option.grantCents) + " of ride credit.");
        reply.set("account", riderAccount(rider));
        return reply;
    }

    private Object autoRefill(JsonNode request) throws RiderBackend.Fault {
        Riders.Rider rider = riders.authenticate(request);
        boolean enable = request.path("enable").asBoolean();
        if (enable) charge(rider, request.path("paymentMethod"));
        State state = of(rider);
        state.autoRefill = enable;
        persona(state, state.currentPersonaId).autorefill = enable;
        ObjectNode reply = RiderBackend.object().put("message", enable ? "Auto-refill is on." : "Auto-refill is off.");
        reply.set("riderAccount", riderAccount(rider));
        return reply;
    }

    private Object autoRenew(JsonNode request) throws RiderBackend.Fault {
        Riders.Rider rider = riders.authenticate(request);
        State state = of(rider);
        persona(state, state.currentPersonaId).autorenew = request.path("enable").asBoolean();
        ObjectNode reply = RiderBackend.object();
        reply.set("riderAccount", riderAccount(rider));
        return reply;
    }

    private Object redeem(JsonNode request) throws RiderBackend.Fault {
        Riders.Rider rider = riders.authenticate(request);
        String code = String.valueOf(RiderBackend.text(request, "code")).toUpperCase(Locale.ROOT);
        Integer cents = promoCodes.get(code);
        if (cents == null || !of(rider).redeemedCodes.add(code)) throw fault("APIError", "This promo code is not valid.");
        of(rider).balanceCents += cents;
        ObjectNode reply = RiderBackend.object().put("message", "You got " + money(cents) + " of ride credit.");
        reply.set("account", riderAccount(rider));
        return reply;
    }
}
